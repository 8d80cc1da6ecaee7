package t3.utils;

/**
 * Finds the bracket matching the one at an offset of shell code, ignoring brackets inside
 * strings and comments.
 */
public final class BracketUtils {
    private static final String OPEN = "({[";
    private static final String CLOSE = ")}]";

    private BracketUtils() {
    }

    /**
     * The offset of the bracket matching the one at offset; -1 when it has none, -2 when there
     * is no bracket of code at offset (none at all, or one inside a string or comment).
     */
    public static int findMatch(int offset, String text) {
        if (offset < 0 || offset >= text.length()) {
            return -2;
        }
        // The mask is rebuilt on every call. Whether an offset lies inside a string depends on all
        // the text before it.
        boolean[] code = codeMask(text);
        char c = text.charAt(offset);
        int open = OPEN.indexOf(c);
        int close = CLOSE.indexOf(c);
        // A bracket inside a string or comment gets -2, the same as a character that is not a
        // bracket.
        if (!code[offset] || (open < 0 && close < 0)) {
            return -2;
        }
        char self = c;
        char other = open >= 0 ? CLOSE.charAt(open) : OPEN.charAt(close);
        // An opening bracket searches forward and a closing bracket searches backward.
        int step = open >= 0 ? 1 : -1;
        int depth = 0;
        // The loop starts at offset, so the bracket there brings depth to 1. Only its own pair is
        // counted: in "([)]" offset 0 matches offset 2.
        for (int i = offset; i >= 0 && i < text.length(); i += step) {
            if (!code[i]) {
                continue;
            }
            if (text.charAt(i) == self) {
                depth++;
            } else if (text.charAt(i) == other && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Marks each offset that is code, i.e. outside strings and comments. */
    private static boolean[] codeMask(String text) {
        boolean[] code = new boolean[text.length()];
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end;
            if (c == '"' || c == '\'' || c == '`') {
                end = i + 1;
                // Single- and double-quoted strings stop at a line break when unclosed, while
                // backtick strings may span lines. A backslash skips the next character, so an
                // escaped quote does not end the string.
                while (end < text.length() && text.charAt(end) != c && (c == '`' || text.charAt(end) != '\n')) {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                // The closing quote is included. An unterminated string runs to the end of the
                // text.
                end = Math.min(end + 1, text.length());
            } else if (text.startsWith("//", i)) {
                // A line comment ends before its newline, so the newline itself counts as code.
                end = text.indexOf('\n', i);
                end = end < 0 ? text.length() : end;
            } else if (text.startsWith("/*", i)) {
                end = text.indexOf("*/", i + 2);
                // An unclosed block comment hides the rest of the text.
                end = end < 0 ? text.length() : end + 2;
            } else {
                code[i++] = true;
                continue;
            }
            i = end;
        }
        return code;
    }
}
