/*
 * Lets the user confirm where a find query runs and turns that choice into the wizard's single
 * export item. createPageContent builds the source and field selectors and preselects the wizard's
 * connection. reload needs the page to be created and wizardData.findQuery to be set; it then
 * selects the query's database and collection. Each change of selection calls update, which
 * recomputes completeness and, when complete, replaces the shared exportedItems with one
 * QueryExportItem.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.AppController;
import t3.utils.FieldSelector;
import t3.utils.connman.Connection;
import t3.utils.export.items.QueryExportItem;
import t3.utils.export.selector.SelectorLabels;
import t3.utils.export.selector.SelectorKind;
import t3.utils.export.selector.SourceSelector;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Page for reviewing a find query read from the clipboard and choosing the collection it runs on;
 * keeps one query export item while complete.
 */
public class FindQueryPage extends BaseWizardPage {

    final ExportWizardState wizardData;
    private SourceSelector sourceSelector;
    private FieldSelector fieldSelector;
    private boolean complete;

    public FindQueryPage(ExportWizardState wizardData) {
        super("find_query_page");
        setTitle("Find query");
        setDescription("Review the find query you would like to export");
        this.wizardData = wizardData;
    }

    @Override
    public void createPageContent(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        sourceSelector = new SourceSelector(parent, SelectorLabels.forKind(SelectorKind.SOURCE), SWT.NONE);
        // Each selector change re-runs update, so exportedItems follows the latest connection,
        // database and collection.
        sourceSelector.addConnectionListener(c -> update());
        sourceSelector.addDatabaseListener(d -> update());
        sourceSelector.addCollectionListener(c -> update());
        fieldSelector = new FieldSelector(parent);
        Connection connection = AppController.getInstance().getConnectionManager().getConnection(wizardData.connectionId);
        // If the connection manager does not resolve the id, the selector has no connection and
        // the page stays incomplete.
        if (connection != null) {
            sourceSelector.selectConnection(connection);
        }
    }

    /** Shows the parsed query, its database and collection. */
    public void reload() {
        sourceSelector.selectDatabase(wizardData.findQuery.getDatabaseName());
        sourceSelector.selectCollection(wizardData.findQuery.getCollectionName());
        fieldSelector.setQuery(wizardData.findQuery);
        update();
    }

    private void update() {
        // Complete needs a connection, a parsed query, and database and collection names that are
        // neither null nor empty.
        complete = sourceSelector.getSelectedConnection() != null && wizardData.findQuery != null
            && !Strings.isNullOrEmpty(sourceSelector.getSelectedDatabase())
            && !Strings.isNullOrEmpty(sourceSelector.getSelectedCollection());
        if (complete) {
            // Clearing first keeps exactly one item in the list.
            wizardData.exportedItems.clear();
            wizardData.exportedItems.add(new QueryExportItem(sourceSelector.getSelectedConnection().getId(),
                sourceSelector.getSelectedDatabase(), sourceSelector.getSelectedCollection(), wizardData.findQuery));
        }
        // update can run while the page is not yet in a container; the button refresh is then
        // skipped.
        if (getContainer() != null) {
            getContainer().updateButtons();
        }
    }

    @Override
    public boolean isPageComplete() {
        // The page counts as complete only while it is the one showing.
        return complete && isCurrentPage();
    }
}
