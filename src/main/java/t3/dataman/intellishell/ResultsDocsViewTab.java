/*
 * The shell's main results tab, built on PrimaryDocsView with the owner's connection. Activation
 * points the owner's focus area at the results and shows the docs panel. Any export hides that
 * panel and leaves the tab open.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;
import app.utils.docsview.Exportable;
import app.utils.docsview.PrimaryDocsView;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportType;
import t3.utils.gui.FocusArea;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

class ResultsDocsViewTab extends PrimaryDocsView implements Exportable {
    
    final IntelliShellComposite owner;

    ResultsDocsViewTab(IntelliShellComposite owner, Composite parent, ShellContext context, Connection connection, ServerSource source) {
        super(parent, context, connection, source);
        this.owner = owner;
    }

    @Override
    public void onActivate() {
        // The base activation runs before the owner's focus area and docs panel are set.
        super.onActivate();
        owner.focusArea = FocusArea.RESULTS_TAB;
        owner.appWindow.showDocs(true, getShell());
    }

    @Override
    public void onExport(ExportType type) {
        // The export type is ignored, so every kind of export hides the panel the same way.
        owner.appWindow.hideDocs();
    }

    /** The export wizard ran the export: the view's export hook follows. */
    @Override
    public void applyExport(ExportOptions options) {
        onExport(options.getType());
    }
} // ResultsDocsViewTab
