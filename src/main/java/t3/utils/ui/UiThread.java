package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the UI thread.
 */
public final class UiThread {

    private UiThread() {
    }

    /** Runs the runnable now when on the UI thread, otherwise queues it; dropped once the display is gone. */
    public static void run(Runnable runnable) {
        Display display = Display.getDefault();
        // Once the display is disposed, asyncExec would throw, so the runnable is dropped
        // silently.
        if (display.isDisposed()) {
            return;
        }
        // On the UI thread the runnable runs before this method returns; from any other thread it
        // runs later.
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.asyncExec(runnable);
        }
    }
}
