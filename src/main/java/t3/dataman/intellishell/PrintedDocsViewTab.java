/*
 * A results tab for documents printed by a script. Activation points the owner's focus area at the
 * results and shows the docs panel, and an export hides that panel. exportResults wraps the tab's
 * documents in an anonymous ExportItem and opens the export wizard on it with the owner's
 * connection.
 */
package t3.dataman.intellishell;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.DocsSource;
import app.utils.docsview.Exportable;
import app.utils.docsview.SourceDocsView;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportType;
import t3.utils.export.items.ExportItem;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.NonSaveableSource;
import t3.utils.export.ui.wizard.model.ExportInput;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.gui.FocusArea;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

class PrintedDocsViewTab extends SourceDocsView implements Exportable {
    
    final IntelliShellComposite owner;

    PrintedDocsViewTab(IntelliShellComposite owner, Composite parent, ShellContext context, ServerSource source, DocsSource docsSource) {
        super(parent, context, source, docsSource);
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

    /** Opens the export wizard on the documents the tab shows. */
    @Override
    public void exportResults() {
        // The source is built in toSource, so getDocuments is read when the wizard asks for the
        // source, not when the item is made.
        ExportItem item = new ExportItem() {
            @Override
            public ExportSource toSource() {
                return new NonSaveableSource("results", getDocuments());
            }

            @Override
            public String toString() {
                // This text is what the item shows wherever it is turned into a string.
                return "the shown documents";
            }
        };
        // The connection id comes from the owner rather than from the view.
        new ExportWizard(new ExportInput(List.of(item), owner.getConnection().getId())).open(getShell());
    }

    /** The export wizard ran the export: the view's export hook follows. */
    @Override
    public void applyExport(ExportOptions options) {
        onExport(options.getType());
    }
} // PrintedDocsViewTab
