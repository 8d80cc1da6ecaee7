package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Clipboard access for plain text.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Puts the text on the system clipboard. */
    public static void copyToClipboard(String text) {
        // Like all SWT widgets, this must be called on the display's UI thread.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            // The clipboard holds native resources, so it is disposed even when setting the
            // contents throws.
            clipboard.dispose();
        }
    }
}
