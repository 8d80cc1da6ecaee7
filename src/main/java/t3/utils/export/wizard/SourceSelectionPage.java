/*
 * A wizard page whose navigation comes from the shared state. Next leads to the summary page only
 * for the COLLECTION format; for the other formats it ends navigation. Back goes to the source
 * page that matches the chosen source type.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.NavigablePage;

class SourceSelectionPage extends NavigablePage {

    final ExportPages wizard;

    SourceSelectionPage(ExportPages wizard, ExportWizardState wizardData) {
        super(wizardData);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        switch (wizard.state.format) {
            case COLLECTION:
                return wizard.collectionPage;
            case CSV:
            case SQL:
            case JSON:
            case MONGODUMP:
            default:
                return null;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {

        switch (wizard.state.sourceType) {
            case CONNECTION_TREE_ITEM:
                return wizard.connectionTreePage;
            case AGGREGATE_QUERY:
                return wizard.aggregateQueryPage;
            case FIND_QUERY:
                return wizard.findQueryPage;
        }

        // Reached when the source type matches none of the three cases, so there is no page to go
        // back to.
        return null;
    }
}
