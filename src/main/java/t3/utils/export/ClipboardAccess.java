package t3.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Reads text from the system clipboard, from any thread.
 */
public final class ClipboardAccess {

    private static final ClipboardAccess INSTANCE = new ClipboardAccess();

    private ClipboardAccess() {
    }

    public static ClipboardAccess getInstance() {
        return INSTANCE;
    }

    /** The clipboard's text, or null when it holds none. */
    public String getText() {
        Display display = Display.getDefault();
        // A one-slot array carries the result out of the lambda.
        String[] text = new String[1];
        // Runs on the UI thread, as SWT requires, and blocks until done, so any thread may call
        // this.
        display.syncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            text[0] = (String) clipboard.getContents(TextTransfer.getInstance());
            // Disposed each time, since every new Clipboard holds native resources.
            clipboard.dispose();
        });
        return text[0];
    }
}
