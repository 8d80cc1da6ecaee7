package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A busy indicator (an indeterminate progress bar) shown while it runs.
 */
public class Spinner {

    private final ProgressBar bar;

    /**
     * Package-private, so spinners are made through Spinners.create; the bar is hidden until
     * start.
     */
    Spinner(Composite parent, int style) {
        bar = new ProgressBar(parent, style | SWT.INDETERMINATE);
        bar.setVisible(false);
    }

    /** Sets the spinner's size; returns the spinner. */
    public Spinner size(SpinnerSize size) {
        // Width is four times the size and height half of it: 16 gives 64 by 8 pixels.
        bar.setLayoutData(new GridData(size.pixels * 4, size.pixels / 2));
        return this;
    }

    public void start() {
        // May be called after the widget is gone, in which case it does nothing.
        if (!bar.isDisposed()) {
            bar.setVisible(true);
        }
    }

    public void stop() {
        if (!bar.isDisposed()) {
            bar.setVisible(false);
        }
    }
}
