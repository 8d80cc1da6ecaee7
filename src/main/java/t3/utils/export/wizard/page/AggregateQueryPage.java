/*
 * A wizard page where the user picks a connection, database and collection for an aggregation
 * export; the filter and sort come from the shared wizard state. Every selector change runs
 * update(). Once all three parts are chosen, update() replaces the state's exported items with one
 * AggregateExportItem, and it refreshes the wizard buttons either way. Preselection from the state
 * runs when the content is built. reload() reapplies the state's query after another page replaces
 * it. For the CSV and SQL formats, a checkbox writes the state's rescan flag.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.AppController;
import t3.utils.FieldSelector;
import t3.utils.connman.Connection;
import t3.utils.export.items.AggregateExportItem;
import t3.utils.export.selector.SelectorLabels;
import t3.utils.export.selector.SelectorKind;
import t3.utils.export.selector.SourceSelector;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class AggregateQueryPage extends BaseWizardPage {

    ExportWizardState wizardData;
    private SourceSelector sourceSelector;
    private FieldSelector fieldSelector;
    private boolean complete;
    /**
     * Stays null when the one-argument constructor is used, which leaves out the rescan checkbox.
     */
    private ExportFormat format = null;

    public AggregateQueryPage(ExportWizardState wizardData, ExportFormat format) {
        this(wizardData);
        this.format = format;
    }

    public AggregateQueryPage(ExportWizardState wizardData) {
        super("aggregate_query_page");
        this.setTitle("Aggregate query");
        this.setDescription("Review the aggregation query you would like to export");
        this.wizardData = wizardData;
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
        content.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        sourceSelector = new SourceSelector(content, SelectorLabels.forKind(SelectorKind.SOURCE), SWT.NONE);
        sourceSelector.addConnectionListener(connection -> update());
        sourceSelector.addDatabaseListener(db -> update());
        sourceSelector.addCollectionListener(col -> update());

        fieldSelector = new FieldSelector(content);

        // Only CSV and SQL get the checkbox; a null format skips it.
        if (format != null && (format.equals(ExportFormat.CSV) || format.equals(ExportFormat.SQL))) {
            Button rescan = new Button(content, SWT.CHECK);
            rescan.setText("Rescan the selected source for fields");
            rescan.addSelectionListener(new AggregateRescanListener(this, rescan));
        }

        applyPreselection();

        setControl(parent);
    }

    private void update() {
        // All three parts are required. A null connection or an empty database or collection name
        // marks the page incomplete and leaves the exported list as it was.
        if (sourceSelector.getSelectedConnection() != null &&
            !Strings.isNullOrEmpty(sourceSelector.getSelectedDatabase()) &&
            !Strings.isNullOrEmpty(sourceSelector.getSelectedCollection())) {

            // Clearing first leaves exactly one item, replacing whatever another page put in the
            // shared list.
            wizardData.exportedItems.clear();
            wizardData.exportedItems.add(
                new AggregateExportItem(
                    sourceSelector.getSelectedConnection().getId(),
                    sourceSelector.getSelectedDatabase(),
                    sourceSelector.getSelectedCollection(),
                    wizardData.query.getFilter(),
                    wizardData.query.getSort()));

            // The item is rebuilt on every qualifying change, so it always carries the latest
            // selection and the current query's filter and sort.
            complete = true;

        } else {
            complete = false;
        }

        // The buttons are refreshed on both outcomes so Next and Finish follow the new flag.
        getWizard().getContainer().updateButtons();
    }

    public void reload() {
        // The database named by the newly parsed query is selected before the field selector
        // receives that query.
        sourceSelector.selectDatabase(wizardData.query.getDatabaseName());
        fieldSelector.setQuery(wizardData.query);

        // update() then rebuilds the export item with the new query's filter and sort.
        update();
    }

    @Override
    public boolean isPageComplete() {
        // The page must also be showing, so a flag left over from an earlier visit cannot complete
        // the wizard from another page.
        return complete && isCurrentPage();
    }

    private void applyPreselection() {
        // Nothing is preselected without a connection id. If the id no longer resolves, the
        // connection is skipped but the collection is still attempted.
        if (wizardData.connectionId != null) {
            Connection connection = AppController.getInstance()
                .getConnectionManager()
                .getConnection(wizardData.connectionId);

            if (connection != null) {
                sourceSelector.selectConnection(connection);
            }

            if (!Strings.isNullOrEmpty(wizardData.selectedCollection)) {
                sourceSelector.selectCollection(wizardData.selectedCollection);
            }
        }
    }
}
