package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that remembers its size and position for the rest of the run, under a prefix naming
 * the dialog.
 */
public class BaseDialog extends Dialog {
    /**
     * Held in memory only: bounds last for the run and are lost on exit. All dialogs share it,
     * with one section per prefix.
     */
    private static final DialogSettings SETTINGS = new DialogSettings("dialogs");
    private String dialogSettingsPrefix;
    private String dialogTitle;

    /** A dialog over the given shell. */
    protected BaseDialog(Shell parentShell) {
        super(parentShell);
    }

    /** Sets the title of the dialog's window. */
    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        // Before the dialog opens there is no shell; configureShell then applies the stored title.
        if (getShell() != null) {
            getShell().setText(title);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (dialogTitle != null) {
            shell.setText(dialogTitle);
        }
    }

    /** Names the settings section that keeps this dialog's bounds. */
    public void setDialogSettingsPrefix(String prefix) {
        this.dialogSettingsPrefix = prefix;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        if (dialogSettingsPrefix == null) {
            // Without a prefix, the dialog keeps no bounds and opens at its default size and
            // place.
            return null;
        }
        IDialogSettings section = SETTINGS.getSection(dialogSettingsPrefix);
        // The section is made on first use and reused afterwards.
        return section != null ? section : SETTINGS.addNewSection(dialogSettingsPrefix);
    }

    /** Adds an empty cell to the button bar that takes the spare width, pushing later buttons right. */
    protected void addButtonBarFiller(Composite buttonBar) {
        ((GridLayout) buttonBar.getLayout()).numColumns++;
        // The button bar's grid has one column per control, so the filler must add its own. Call
        // this before adding the buttons that should move right.
        new Label(buttonBar, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
