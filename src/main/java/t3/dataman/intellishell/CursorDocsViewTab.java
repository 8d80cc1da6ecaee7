/*
 * A results tab for the cursor of an aggregation run in the shell. It exports by rebuilding the
 * pipeline from the query's arguments and opening the export wizard on it. Activation points the
 * owner's focus area at the results and shows the docs panel. A finished export hides that panel
 * and, unless only selected documents were exported, disposes the tab.
 */
package t3.dataman.intellishell;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.docsview.DocsMenuBuilder;
import app.utils.docsview.Exportable;
import t3.utils.docsview.controllers.CursorDocsView;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportType;
import t3.utils.export.items.AggregateExportItem;
import t3.utils.export.ui.wizard.model.ExportInput;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.gui.FocusArea;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

class CursorDocsViewTab extends CursorDocsView implements Exportable {

    final CTabItem tabItem;
    final IntelliShellComposite owner;

    CursorDocsViewTab(IntelliShellComposite owner, Composite parent, MongoQueryBuilder query, MongoCursor cursor,
        ShellContext context, ServerSource source, Runnable onClose, CTabItem tabItem) {
        super(parent, query, cursor, context, source, onClose);
        this.owner = owner;
        this.tabItem = tabItem;
    }

    @Override
    protected void buildMenu(Menu m, DocsMenuBuilder b) {
        // Copy and edit are switched off on the builder before the base class builds the menu, so
        // they take effect.
        b.setShowCopy(false);
        b.setShowEdit(false);
        super.buildMenu(m, b);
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
        // The null and disposed checks keep dispose from being called with no tab or on a tab
        // already gone.
        if (type != ExportType.SELECTED_DOCUMENTS && tabItem != null && !tabItem.isDisposed()) {
            tabItem.dispose();
        }
    }

    /** Opens the export wizard on the aggregation whose results the tab shows. */
    @Override
    @SuppressWarnings("unchecked")
    public void exportResults() {
        List<Document> pipeline = new ArrayList<>();
        // aggregate([stages], options) or aggregate(stage, stage, ...), as the shell ran it
        for (int i = 0; i < query.getArgs().size(); i++) {
            // For aggregate([{$match},{$group}]) the first argument is a List, so both stages are
            // added and the loop stops, which skips any options argument after it. For
            // aggregate({$match},{$group}) each argument is added as one Document.
            if (query.getArgs().getObject(i) instanceof List) {
                pipeline.addAll((List<Document>) query.getArgs().getObject(i));
                break;
            }
            pipeline.add((Document) query.getArgs().getObject(i));
        }
        new ExportWizard(new ExportInput(List.of(new AggregateExportItem(getConnection().getId(), query.getDatabaseName(),
            query.getCollectionName(), pipeline)), getConnection().getId())).open(getShell());
    }

    /** The export wizard ran the export: the view's export hook follows. */
    @Override
    public void applyExport(ExportOptions options) {
        onExport(options.getType());
    }
} // CursorDocsViewTab
