/*
 * Wraps a bordered SWT text field in JFace content assist whose proposals come from the owning
 * QueryFieldsPanel's getOptions array. The constructor loads them once; later field names reach
 * the popup only when refreshProposals is called again.
 */
package t3.dataman.mongodb.valuerange;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text input of the query fields panel (query, projection or sort) proposing field names.
 */
public class FieldsEditor
{
    private final Text text;
    private final SimpleContentProposalProvider provider = new SimpleContentProposalProvider();
    private final QueryFieldsPanel panel;

    FieldsEditor(Composite parent, QueryFieldsPanel panel, String initial)
    {
        this.panel = panel;
        text = new Text(parent, SWT.BORDER);
        text.setText(initial);
        // Filtering narrows the popup to proposals matching the typed contents, and
        // PROPOSAL_INSERT puts the chosen name at the cursor instead of replacing the whole text,
        // so a name can be added inside an existing query expression.
        provider.setFiltering(true);
        new ContentProposalAdapter(text, new TextContentAdapter(), provider, null, null)
            .setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        refreshProposals();
    }

    /** The text. */
    public Text getText()
    {
        return text;
    }

    /** Proposes the panel's current field names. */
    public void refreshProposals()
    {
        provider.setProposals(panel.getOptions());
    }

    /** Whether disposed. */
    public boolean isDisposed()
    {
        return text.isDisposed();
    }
}
