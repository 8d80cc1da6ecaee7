/*
 * Shows a report text in a resizable JFace dialog with a system icon, a heading and one Close
 * button. Callers make an Options with options(), chain icon() and heading() on it, and pass it to
 * open(), which builds the dialog and waits until it closes. configureShell puts the title on the
 * window. createDialogArea lays out two columns: the icon and heading on the first row, and the
 * read-only scrolling text spanning both columns below.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog showing a read-only report text under an icon and a heading.
 */
public class ReportDialog extends Dialog {

    /** The icon and heading of a report dialog. */
    public static class Options {
        /**
         * These defaults hold until the setters are called.
         */
        IconType icon = IconType.INFORMATION;
        String heading = "";

        /** Sets the icon. */
        public Options icon(IconType icon) {
            this.icon = icon;
            return this;
        }

        /** Sets the heading shown above the text. */
        public Options heading(String heading) {
            this.heading = heading;
            return this;
        }
    }

    private final String title;
    private final String text;
    private final Options options;

    ReportDialog(Shell parent, String title, String text, Options options) {
        super(parent);
        this.title = title;
        this.text = text;
        this.options = options;
        // Adds resizing to the default dialog style so the report area can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** New options: information icon, no heading. */
    public static Options options() {
        return new Options();
    }

    /** Opens the report dialog and waits until it is closed. */
    public static int open(Shell parent, String title, String text, Options options) {
        return new ReportDialog(parent, title, text, options).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        Label icon = new Label(area, SWT.NONE);
        // ERROR and WARNING use their system icons; any other value, including null, falls through
        // to the information icon.
        icon.setImage(getShell().getDisplay().getSystemImage(options.icon == IconType.ERROR ? SWT.ICON_ERROR
                : options.icon == IconType.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION));
        new Label(area, SWT.NONE).setText(options.heading);
        Text report = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        report.setText(text);
        // The text spans both columns, so it sits under the icon and heading and grows with the
        // resizable shell.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // Sets the starting size of the text area to 600 by 300 pixels.
        data.widthHint = 600;
        data.heightHint = 300;
        report.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, created with OK_ID, so pressing it makes open() return
        // Window.OK (0).
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
