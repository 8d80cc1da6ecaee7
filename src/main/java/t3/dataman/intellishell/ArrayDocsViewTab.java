package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.ArrayResultPanel;
import t3.utils.export.ExportType;
import t3.utils.gui.FocusArea;
import t3.utils.session.ShellContext;
import t3.utils.shell.PlainFormatter;
import t3.utils.sources.ServerSource;

/**
 * Results tab of an array the shell printed; activation sets focus to the results and shows
 * docs, export only hides docs, as in the other results tabs.
 */
class ArrayDocsViewTab extends ArrayResultPanel {

    final IntelliShellComposite owner;
    final PlainFormatter formatter;

    ArrayDocsViewTab(IntelliShellComposite owner, Composite parent, ShellContext context, ServerSource source, PlainFormatter formatter) {
        super(parent, context, source);
        this.owner = owner;
        this.formatter = formatter;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Activation points the focus at the results tab and shows the docs.
        owner.focusArea = FocusArea.RESULTS_TAB;
        owner.appWindow.showDocs(true, getShell());
    }

    @Override
    public void onExport(ExportType type) {
        // Export only hides the docs. It does not call super and leaves the focus area as it is.
        owner.appWindow.hideDocs();
    }
}
