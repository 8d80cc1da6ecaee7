package t3.utils.shell;

/** Shows values as plain text, the way the shell prints them (null as "null"). */
public class PlainFormatter {
    /** The value as text. */
    public String format(Object value) {
        // Uses the value's toString. Arrays print as their type and hash, not their elements.
        return String.valueOf(value);
    }
}
