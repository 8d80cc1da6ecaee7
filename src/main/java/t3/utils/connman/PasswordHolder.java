package t3.utils.connman;

import java.util.function.Consumer;

/** A password kept as characters. */
public class PasswordHolder {
    private char[] chars;

    public PasswordHolder(char[] chars) {
        this.chars = chars;
    }

    /** The password as text ("" when none). */
    public String getPassword() {
        return chars == null ? "" : new String(chars);
    }

    /** Hands the characters (null when none) to the consumer. */
    public void withChars(Consumer<char[]> consumer) {
        consumer.accept(chars);
    }
}
