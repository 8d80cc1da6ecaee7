/*
 * Collects the target database and collection names of a copy into the shared wizard state, one
 * labelled text field each. The wizard may go on only when both names are filled.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.wizard.ExportWizardState;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * The target collection page of a copy: the database and collection (on the source's connection)
 * the documents go to.
 */
public class LastPage extends BaseWizardPage {

    protected final ExportWizardState wizardData;

    public LastPage(ExportWizardState wizardData) {
        super("export_collection_page");
        this.wizardData = wizardData;
        setTitle("Target collection");
        setDescription("Choose the collection the documents are copied into");
    }

    @Override
    public void createPageContent(Composite parent) {
        parent.setLayout(new GridLayout(2, false));
        text(parent, "Target database:", wizardData.targetDatabase, t -> wizardData.targetDatabase = t);
        text(parent, "Target collection:", wizardData.targetCollection, t -> wizardData.targetCollection = t);
    }

    /**
     * Adds a label and a full-width text field to the two-column grid. Each edit stores the
     * trimmed text through onChange and refreshes the wizard buttons, so typing " db " stores
     * "db".
     */
    private void text(Composite parent, String label, String value, java.util.function.Consumer<String> onChange) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setText(value);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addListener(SWT.Modify, e -> {
            onChange.accept(text.getText().trim());
            getContainer().updateButtons();
        });
    }

    @Override
    public boolean isPageComplete() {
        // Because the values are trimmed, input of only whitespace counts as empty. Both fields
        // must also be non-null, since isEmpty is called on them.
        return !wizardData.targetDatabase.isEmpty() && !wizardData.targetCollection.isEmpty() && isCurrentPage();
    }
}
