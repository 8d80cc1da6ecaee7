/*
 * Shows a one-line summary of a run's start, end and duration, rebuilt from all three values
 * whenever one of them is set. initialize must run before any setter, because the text is written
 * into the label it creates.
 */
package t3.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TextUtils;

/** The line under a result: when the run started and ended and how long it took. */
public class ExecutionStatusBar extends Composite {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private Label label;
    private LocalDateTime start;
    private LocalDateTime end;
    private Duration elapsed;

    public ExecutionStatusBar(Composite parent, int style) {
        super(parent, style);
    }

    /** Builds the bar's widgets; returns the bar. */
    public ExecutionStatusBar initialize() {
        setLayout(new GridLayout(1, false));
        label = new Label(this, SWT.RIGHT);
        return this;
    }

    public void setStart(LocalDateTime start) {
        this.start = start;
        refreshText();
    }

    public void setEnd(LocalDateTime end) {
        this.end = end;
        refreshText();
    }

    public void setElapsed(Duration elapsed) {
        this.elapsed = elapsed;
        refreshText();
    }

    private void refreshText() {
        // Each unset part is left out: with a start of 10:00:00, an end of 10:00:05 and no elapsed
        // time, the text is "Started 10:00:00, ended 10:00:05".
        label.setText((start == null ? "" : "Started " + TIME.format(start)) + (end == null ? "" : ", ended " + TIME.format(end))
                + (elapsed == null ? "" : ", " + TextUtils.formatDuration(elapsed, true)));
        // Lays the bar out again so the label takes the width of its new text.
        layout(true);
    }
}
