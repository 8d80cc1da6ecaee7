/*
 * Re-indents shell JSON in one pass over the characters, without parsing. Each non-space token is
 * copied as written, and the layout is decided by a few counters: bracket depth for indentation,
 * parenthesis depth so that commas and colons inside calls such as ObjectId("...") stay inline,
 * and flags for a pending line break. White space in the input is dropped, except that it marks
 * where two words need a separating space or whether a comment stays on its line.
 */
package t3.utils.editor.text;

/**
 * Re-indents shell JSON text: one member per line, nested objects and arrays indented by a
 * fixed number of spaces; strings, comments and constructor calls such as ObjectId("...") are
 * kept as written.
 */
public class JsonFormatter {
    /**
     * The number of spaces added per nesting level.
     */
    private final int indent;

    /** A formatter indenting by the given number of spaces. */
    public JsonFormatter(int indent) {
        this.indent = indent;
    }

    /** Formats the text with the given indent size. */
    public static String format(String text, int indent) {
        return new JsonFormatter(indent).format(text);
    }

    /** Formats the text; null gives null. */
    public String format(String text) {
        // Null input gives null, and empty input gives an empty string.
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // Nesting of { and [; it never goes below zero.
        int depth = 0;
        // Nesting of ( ); while positive, commas and colons do not break lines.
        int parens = 0;
        // Set when the next token must begin on a new line at the current depth.
        boolean newline = false;
        // Records whether a line break came since the last token, so a comment that followed its
        // token on the same line stays there.
        boolean lineBreakSeen = false;
        int i = 0;
        // Example with indent 2: "{a:1,b:[2]}" becomes "{", "  a: 1,", "  b: [", "    2", "  ]",
        // "}" on six lines.
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                // Input white space is skipped and only remembered; the output's spacing is
                // produced by the rules below.
                lineBreakSeen |= c == '\n';
                i++;
                continue;
            }
            boolean comment = text.startsWith("//", i) || text.startsWith("/*", i);
            if (c == '}' || c == ']') {
                // A closing bracket always begins its own line, at the depth of its opening line.
                depth = Math.max(0, depth - 1);
                newline(out, depth);
                out.append(c);
                newline = false;
                i++;
            } else {
                // A comment that followed code on the same input line is joined with one space
                // rather than starting a new line.
                if (comment && !lineBreakSeen && out.length() > 0) {
                    out.append(' ');
                } else if (newline) {
                    newline(out, depth);
                } else if (out.length() > 0 && Character.isJavaIdentifierPart(out.charAt(out.length() - 1))
                        && Character.isJavaIdentifierPart(c) && i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
                    // Two words that were separated by white space in the input, such as "new
                    // Date", keep one space between them so they do not merge.
                    out.append(' ');
                }
                newline = false;
                // Strings and comments are copied whole, so brackets and commas inside them never
                // change the layout.
                int end = tokenEnd(text, i);
                out.append(text, i, end);
                // After a line comment the next token must start a new line; otherwise it would be
                // swallowed into the comment.
                newline = text.startsWith("//", i);
                i = end;
                if (c == '{' || c == '[') {
                    // When only white space lies before the matching closing bracket, the depth is
                    // not raised and no line break is queued.
                    if (i < text.length() && nextIsClose(text, i)) {
                        continue;
                    }
                    depth++;
                    newline = true;
                } else if (c == '(') {
                    parens++;
                } else if (c == ')') {
                    parens = Math.max(0, parens - 1);
                } else if (c == ',') {
                    // Inside parentheses a comma is followed by a space, so arguments stay on one
                    // line; at zero it ends a member.
                    if (parens > 0) {
                        out.append(' ');
                    } else {
                        newline = true;
                    }
                } else if (c == ':' && parens == 0) {
                    out.append(' ');
                }
            }
            // Cleared after every token, so only a line break directly before a comment counts.
            lineBreakSeen = false;
        }
        return out.toString();
    }

    private void newline(StringBuilder out, int depth) {
        // No break or indent is written before the first output, so the result never starts with a
        // blank line.
        if (out.length() > 0) {
            out.append('\n').append(" ".repeat(indent * depth));
        }
    }

    /** True when only white space separates offset from a closing bracket. */
    private static boolean nextIsClose(String text, int offset) {
        int i = offset;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i < text.length() && (text.charAt(i) == '}' || text.charAt(i) == ']');
    }

    /** The end of the token at start: a string, a comment, a word, or one character. */
    private static int tokenEnd(String text, int start) {
        char c = text.charAt(start);
        // A string runs to its matching quote. A backslash skips the next character, so "a\"b" is
        // one token.
        if (c == '"' || c == '\'') {
            int i = start + 1;
            while (i < text.length() && text.charAt(i) != c) {
                i += text.charAt(i) == '\\' ? 2 : 1;
            }
            // An unterminated string ends at the end of the text and is not allowed to exceed it.
            return Math.min(i + 1, text.length());
        }
        if (text.startsWith("//", start)) {
            // The newline itself is left out of the comment and is seen later as white space.
            int end = text.indexOf('\n', start);
            return end < 0 ? text.length() : end;
        }
        if (text.startsWith("/*", start)) {
            int end = text.indexOf("*/", start + 2);
            return end < 0 ? text.length() : end + 2;
        }
        int i = start;
        // Dots, minus and plus signs are counted as word characters, so -1.5e+3 and a.b.c each
        // stay one token.
        while (i < text.length() && (Character.isJavaIdentifierPart(text.charAt(i)) || text.charAt(i) == '.'
                || text.charAt(i) == '-' || text.charAt(i) == '+')) {
            i++;
        }
        // Any other character, such as a bracket, comma or colon, is a token of its own.
        return i == start ? start + 1 : i;
    }
}
