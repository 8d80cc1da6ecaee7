/*
 * Sets up an export wizard for one input with quick export turned on. Its pages are registered in
 * this order: a start page, a source selection page and a summary page. Finishing depends on the
 * summary page when the format is COLLECTION and on the source selection page for every other
 * format.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.ui.wizard.model.ExportInput;
import t3.utils.export.wizard.page.LastPage;
import t3.utils.export.wizard.page.NavigablePage;
import t3.utils.export.ui.wizard.page.StartPage;

public class ExportWizard extends ExportPages {

    public ExportWizard(ExportInput input) {
        state.input = input;
        state.quickExport = true;
    }

    @Override
    public void addPages() {

        registerPage(new StartPage(state));

        // Both page fields are kept on the wizard because the pages read them to decide Next and
        // Back.
        queryPage = new SourceSelectionPage(this, state);
        registerPage(queryPage);

        collectionPage = new ExportSummaryPage(this, state);
        registerPage(collectionPage);
    }

    @Override
    public boolean canFinish() {
        switch (state.format) {
            case COLLECTION:
                return collectionPage.isPageComplete();
            case CSV:
            case SQL:
            case JSON:
            case MONGODUMP:
            default:
                return queryPage.isPageComplete();
        }
    }

    public List getExportedItems() {
        return state.exportedItems;
    }
}
