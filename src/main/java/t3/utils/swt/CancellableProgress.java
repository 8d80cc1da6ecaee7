/*
 * Progress strip in three grid columns: a stretching indeterminate bar, a fixed-width elapsed-time
 * label and an optional cancel button. After start, tick sets the label and reschedules itself on
 * the display timer every second until the widget is disposed.
 */
package t3.utils.swt;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.TextUtils;

/**
 * Shows that something runs: an indeterminate bar, the elapsed time (updated each second) and,
 * if cancellable, a button that runs the cancel action.
 */
public class CancellableProgress extends Composite {
    private final Label elapsed;
    private LocalDateTime start;

    public CancellableProgress(Composite parent, int style, boolean showElapsed, boolean cancellable, Runnable onCancel) {
        super(parent, style);
        setLayout(new GridLayout(3, false));
        new ProgressBar(this, SWT.INDETERMINATE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        elapsed = new Label(this, SWT.NONE);
        // An 80-pixel width hint keeps the label's column from resizing as the text changes.
        elapsed.setLayoutData(new GridData(80, SWT.DEFAULT));
        elapsed.setVisible(showElapsed);
        if (cancellable) {
            Button cancel = new Button(this, SWT.PUSH);
            cancel.setText("Discard Operation");
            cancel.addListener(SWT.Selection, e -> onCancel.run());
        }
    }

    /** Starts showing the time elapsed since start. */
    public void start(LocalDateTime start) {
        this.start = start;
        // The first tick shows the time at once instead of after a second.
        tick();
    }

    private void tick() {
        // The disposal check ends the timer chain; the label cannot be updated once disposed.
        if (isDisposed()) {
            return;
        }
        // start must have been set first, which start does just before calling tick.
        elapsed.setText(TextUtils.formatDuration(Duration.between(start, LocalDateTime.now()), false));
        getDisplay().timerExec(1000, this::tick);
    }
}
