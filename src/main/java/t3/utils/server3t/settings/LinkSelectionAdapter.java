/*
 * Opens a clicked link's target with the desktop's default program.
 */
package t3.utils.server3t.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkSelectionAdapter extends SelectionAdapter
{
    final QuotaLinkComposite owner;

    LinkSelectionAdapter(QuotaLinkComposite owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // For an SWT Link, e.text holds the clicked anchor's href, or its text when no href is
        // set.
        Program.launch(e.text);
    }

}
