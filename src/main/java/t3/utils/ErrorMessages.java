package t3.utils;

import com.google.common.base.Strings;

/**
 * Turns exceptions into messages for the user.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * The prefix followed by the messages of the throwable and its causes, each cause on its own
     * line; a throwable without a message gives its class name.
     */
    public static String format(String prefix, Throwable throwable) {
        StringBuilder sb = new StringBuilder(Strings.nullToEmpty(prefix));
        // A throwable that is its own cause ends the walk instead of repeating.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // With a null or empty prefix there is no leading line break; the first message starts
            // the text.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(Strings.isNullOrEmpty(t.getMessage()) ? t.getClass().getSimpleName() : t.getMessage());
        }
        return sb.toString();
    }
}
