package t3.dataman.intellishell;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

import t3.utils.connman.Connection;
import t3.utils.document.Document2;
import t3.utils.mongo.DocumentConverter;
import app.utils.docsview.Exportable;
import app.utils.docsview.PrimaryDocsView;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportType;
import t3.utils.gui.FocusTarget;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * Results tab whose activation marks the results area as focused and shows the docs panel.
 */
class ResultsDocsViewTab extends PrimaryDocsView implements Exportable {
    
    final IntelliShellComposite owner;

    ResultsDocsViewTab(IntelliShellComposite owner, Composite par, ShellContext c, Connection sh, ServerSource source) {
        super(par, c, sh, source);
        this.owner = owner;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Focus is recorded before showing docs so the owner knows which area is active.
        owner.focusArea = FocusTarget.RESULTS_TAB;
        owner.appWindow.showDocs(true, getShell());
    }

    /**
     * Export only hides the docs panel; this tab is never closed.
     */
    @Override
    public void onExport(ExportType type) {
        owner.appWindow.hideDocs();
    }

    /** Asks for a file and exports the shown documents to it. */
    @Override
    public void exportResults() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.json"});
        String file = dialog.open();
        if (file != null) {
            applyExport(new ExportOptions(ExportType.ALL_DOCUMENTS, file));
        }
    }

    /** Writes the shown documents to the options' file, one JSON document per line. */
    @Override
    public void applyExport(ExportOptions options) {
        StringBuilder out = new StringBuilder();
        for (Document2 doc : getDocuments()) {
            out.append(DocumentConverter.toDocument(doc).toJson()).append('\n');
        }
        try {
            Files.writeString(Path.of(options.getFile()), out.toString());
            onExport(options.getType());
        } catch (IOException e) {
            showError("Export", e);
        }
    }
} // ResultsDocsViewTab
