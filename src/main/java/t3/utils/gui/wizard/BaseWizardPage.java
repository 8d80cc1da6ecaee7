package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page whose content is built by createPageContent on a composite that becomes the
 * page's control.
 */
public abstract class BaseWizardPage extends WizardPage {

    protected BaseWizardPage(String name) {
        super(name);
    }

    @Override
    public void createControl(Composite parent) {
        // This composite gets no layout here; createPageContent must set one if its children need
        // it.
        Composite composite = new Composite(parent, SWT.NONE);
        createPageContent(composite);
        // JFace requires createControl to set the page control; it is set after the content is
        // built.
        setControl(composite);
    }

    /** Builds the page's widgets on the parent. */
    public abstract void createPageContent(Composite parent);

    /**
     * The page's header; the wizard dialog's title area already shows the title and description,
     * so nothing more is drawn.
     */
    protected void createHeader(Composite parent, String title, String description) {
    }

    /** Called when the wizard is cancelled; true lets it close. */
    public boolean performCancel() {
        // Cancelling is always allowed by default; subclasses override this to keep the wizard
        // open.
        return true;
    }
}
