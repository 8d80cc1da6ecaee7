package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.settings.SettingsStore;

/**
 * Wrappers of JFace's message dialogs: confirmations, information, warnings, errors with
 * details, and question dialogs with a "don't show this again" check box whose answer is kept
 * in the settings under a preference key.
 */
public class DialogUtils {

    /**
     * Plugin id given to the statuses of the error details dialog.
     */
    private static final String PLUGIN_ID = "t3";
    /**
     * Settings key prefix; the full key is this prefix plus the dialog's preference key.
     */
    private static final String REMEMBERED_PREFIX = "dialog.remembered.";

    /** Asks for confirmation with OK/Cancel; true on OK. */
    public static boolean confirm(Shell shell, String title, String message) {
        // OK/Cancel; closing the window counts as Cancel.
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** Asks for confirmation with the given OK label and Cancel; true on OK. */
    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        // Button 0 carries the OK label and is also the default, so Enter confirms.
        return new MessageDialog(shell, title, null, message, MessageDialog.CONFIRM, 0, okLabel,
                IDialogConstants.CANCEL_LABEL).open() == 0;
    }

    /** Asks a Yes/No question; true on Yes. */
    public static boolean askYesNo(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    /** Shows an information message. */
    public static void showInformation(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /** Same as {@link #showInformation(Shell, String, String)}. */
    public static void showInfo(Shell shell, String title, String message) {
        showInformation(shell, title, message);
    }

    /** Same as {@link #showInformation(Shell, String, String)}. */
    public static void showMessage(Shell shell, String title, String message) {
        showInformation(shell, title, message);
    }

    /** Shows an information message under the shell's own title. */
    public static void showMessage(Shell shell, String message) {
        showInformation(shell, shell != null ? shell.getText() : "", message);
    }

    /** Shows a warning. */
    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    /** Shows an error message. */
    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** Shows an error whose details (the stack trace) can be expanded. */
    public static void showErrorDetails(Shell shell, String title, String message, Throwable error) {
        // The top status carries the exception's string; its children are the trace lines.
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, String.valueOf(error), error);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        // Any line break splits, so a trace with either Windows or Unix endings gives one child
        // status per line.
        for (String line : trace.toString().split("\\R")) {
            // Tabs become four spaces so the frames are indented the same in the details list.
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
        }
        ErrorDialog.openError(shell, title, message, status);
    }

    /** Shows an error for an exception, with its message and expandable stack trace. */
    public static void showException(Shell shell, String title, Throwable error) {
        // Falls back to the exception's string when it has no message.
        showErrorDetails(shell, title, error.getMessage() != null ? error.getMessage() : error.toString(), error);
    }

    /**
     * Opens a message dialog of the given kind (MessageDialog.QUESTION, WARNING...) with a
     * "Do not show this again" check box and returns the index of the pressed button. When the
     * box was ticked earlier for this preference key, returns the remembered button without
     * showing anything. The cancel button's answer is never remembered.
     */
    public static int openDialog(Shell shell, String title, String message, int kind, String prefKey,
            String[] buttons, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, null, kind, prefKey, buttons, defaultIndex, cancelIndex);
    }

    /** Like {@link #openDialog(Shell, String, String, int, String, String[], int, int)} with content made by the creator. */
    public static int openDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
            String prefKey, String[] buttons, int defaultIndex, int cancelIndex) {
        return open(shell, title, null, content, kind, prefKey, buttons, defaultIndex, cancelIndex);
    }

    /** Same as {@link #openDialog(Shell, String, String, int, String, String[], int, int)}. */
    public static int openMessageDialog(Shell shell, String title, String message, int kind, String prefKey,
            String[] buttons, int defaultIndex, int cancelIndex) {
        return openDialog(shell, title, message, kind, prefKey, buttons, defaultIndex, cancelIndex);
    }

    /** Same as {@link #openDialog(Shell, String, String, int, String, String[], int, int)}. */
    public static int showConfirm(Shell shell, String title, String message, int kind, String prefKey,
            String[] buttons, int defaultIndex, int cancelIndex) {
        return openDialog(shell, title, message, kind, prefKey, buttons, defaultIndex, cancelIndex);
    }

    private static int open(Shell shell, String title, String message, Function<Composite, Control> content,
            int kind, String prefKey, String[] buttons, int defaultIndex, int cancelIndex) {
        SettingsStore settings = SettingsStore.getInstance();
        // A stored answer is a button index written by this method; reordering the buttons for an
        // existing key changes which button it selects.
        String remembered = settings.get(REMEMBERED_PREFIX + prefKey, null);
        if (remembered != null) {
            // The remembered answer is returned without showing any dialog.
            return Integer.parseInt(remembered);
        }
        // A one-element array, so the listener inside the anonymous dialog can set it.
        boolean[] dontShowAgain = new boolean[1];
        MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons) {
            @Override
            protected Control createCustomArea(Composite parent) {
                Composite area = new Composite(parent, SWT.NONE);
                area.setLayout(new GridLayout());
                area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                if (content != null) {
                    // Custom content goes above the check box.
                    content.apply(area);
                }
                Button toggle = new Button(area, SWT.CHECK);
                toggle.setText("Do not show this again");
                toggle.addListener(SWT.Selection, e -> dontShowAgain[0] = toggle.getSelection());
                return area;
            }
        };
        // Blocks until the dialog is closed.
        int pressed = dialog.open();
        // Escape or the window's close box answers as the cancel button.
        if (pressed < 0 || pressed >= buttons.length) {
            pressed = cancelIndex;
        }
        // Cancel is never remembered, so cancelling keeps the dialog coming back.
        if (dontShowAgain[0] && pressed != cancelIndex) {
            settings.set(REMEMBERED_PREFIX + prefKey, String.valueOf(pressed));
            // Saved straight away so the choice is kept beyond this run.
            settings.save();
        }
        return pressed;
    }
}
