package t3.utils;

import java.io.Closeable;

import org.pmw.tinylog.Logger;

/** Stream helpers. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Closes the closeable (null allowed), logging instead of throwing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // Close failures are logged at debug level only.
            Logger.debug(e, "Close failed.");
        }
    }
}
