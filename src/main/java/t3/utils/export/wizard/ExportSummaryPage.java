/*
 * A page with no next page, so navigation stops here. Back always returns to the wizard's query
 * page, which the owning wizard must have assigned.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.LastPage;

class ExportSummaryPage extends LastPage {

    final ExportPages wizard;

    ExportSummaryPage(ExportPages wizard, ExportWizardState wizardData) {
        super(wizardData);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.queryPage;
    }
}
