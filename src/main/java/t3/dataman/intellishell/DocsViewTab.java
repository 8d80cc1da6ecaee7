/*
 * A text results tab of the shell. Activation points the owner's focus area at the results and
 * shows the docs panel. Its export hook only hides that panel, and the tab stays open.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.TextDocsView;
import t3.utils.export.ExportType;
import t3.utils.gui.FocusArea;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

class DocsViewTab extends TextDocsView {
    
    final IntelliShellComposite owner;

    DocsViewTab(IntelliShellComposite owner, Composite parent, ShellContext context, ServerSource source, Composite results) {
        super(parent, context, source, results);
        this.owner = owner;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        owner.focusArea = FocusArea.RESULTS_TAB;
        owner.appWindow.showDocs(true, getShell());
    }

    @Override
    public void onExport(ExportType type) {
        owner.appWindow.hideDocs();
    }
} // DocsViewTab
