package t3.utils.connman;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * A window following a background job step by step: current task, a log of steps and the
 * result; Cancel while it runs, Close when done. Its methods may be called from any thread.
 */
public class ProgressDialog implements ProgressReporter {

    private final Shell parent;
    private final boolean cancellable;
    private final List<CancelListener> cancelListeners = new CopyOnWriteArrayList<>();
    private final List<CloseListener> closeListeners = new CopyOnWriteArrayList<>();
    private Shell shell;
    private Label taskLabel;
    private Text log;
    private Button button;
    private volatile boolean finished;

    /** A dialog over the parent shell, with a Cancel button if cancellable. */
    public ProgressDialog(Shell parent, boolean cancellable) {
        this.parent = parent;
        this.cancellable = cancellable;
    }

    private String title = "";

    /** A cancellable dialog over the parent shell, opened by {@link #setMessage(String)}. */
    public ProgressDialog(Shell parent) {
        this(parent, true);
    }

    /** Sets the title the dialog opens with. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Opens the dialog (on the UI thread) with the title and this message as its subject. */
    public void setMessage(String message) {
        open(title, message);
    }

    /** Runs the callback when the user cancels. */
    public void setCancelCallback(Runnable callback) {
        addCancelListener(callback::run);
    }

    /** The id of the dialog's job, for {@link #reportStatus}. */
    public Object getTaskId() {
        return this;
    }

    /** Logs the job's outcome: the error, if any. */
    public void reportStatus(Object taskId, boolean success, Exception error, boolean fatal) {
        if (error != null) {
            logError(error);
        } else if (success) {
            setSucceeded();
        }
    }

    /** Ends the job and closes the dialog. */
    public void finish() {
        done();
        ui(() -> shell.close());
    }

    @Override
    public void beginStep(String step) {
        setTask(step);
        logStep(step);
    }

    @Override
    public void endStep(String step, boolean success, boolean fatal) {
        logResult(step + (success ? ": done" : ": failed"));
    }

    /** Adds a listener told when the user cancels. */
    public void addCancelListener(CancelListener listener) {
        cancelListeners.add(listener);
    }

    /** Adds a listener told when the dialog closes. */
    public void addCloseListener(CloseListener listener) {
        closeListeners.add(listener);
    }

    /** Opens the dialog (on the UI thread) with its title and subject. */
    public void open(String title, String subject) {
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
        new Label(shell, SWT.NONE).setText(subject);
        taskLabel = new Label(shell, SWT.NONE);
        taskLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        log = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        log.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        button = new Button(shell, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        button.setText(cancellable ? "Cancel" : "Close");
        button.setEnabled(cancellable);
        button.addListener(SWT.Selection, e -> {
            if (!finished) {
                cancelListeners.forEach(CancelListener::cancelled);
            }
            shell.close();
        });
        shell.addListener(SWT.Dispose, e -> closeListeners.forEach(CloseListener::closed));
        shell.setSize(560, 320);
        shell.open();
    }

    /** Shows the current task. */
    public void setTask(String task) {
        ui(() -> taskLabel.setText(task));
    }

    /** Adds a step to the log. */
    public void logStep(String step) {
        append("- " + step);
    }

    /** Adds the result to the log. */
    public void logResult(String result) {
        append(result);
    }

    /** Adds an error to the log. */
    public void logError(Throwable error) {
        Logger.warn(error, "Progress: failed");
        append("Error: " + (error.getMessage() != null ? error.getMessage() : error.toString()));
        ui(() -> taskLabel.setText("Failed"));
    }

    /** Marks the job as succeeded. */
    public void setSucceeded() {
        ui(() -> taskLabel.setText("Succeeded"));
    }

    /** Marks the job as over: the button closes the dialog. */
    public void done() {
        finished = true;
        ui(() -> {
            button.setText("Close");
            button.setEnabled(true);
        });
    }

    private void append(String line) {
        ui(() -> log.append((log.getCharCount() > 0 ? "\n" : "") + line));
    }

    private void ui(Runnable r) {
        Display.getDefault().asyncExec(() -> {
            if (shell != null && !shell.isDisposed()) {
                r.run();
            }
        });
    }
}
