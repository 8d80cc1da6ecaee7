package t3.utils.swt;

import java.util.function.UnaryOperator;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Adds or removes a line-comment prefix on the lines of a text widget's selection.
 */
public final class CommentToggler {
    /** Widget data key holding the line-comment prefix of an installed widget. */
    public static final String PREFIX_KEY = "t3.comment.prefix";

    private CommentToggler() {
    }

    /** Marks the widget as a code editor whose line comments start with "//". */
    public static void install(StyledText text) {
        text.setData(PREFIX_KEY, "//");
    }

    /**
     * Comments the selected lines (or the caret line) when any of them is not commented yet,
     * otherwise removes the prefix from each; the selection then spans the changed lines.
     */
    public static void toggleLineComment(StyledText text, String prefix) {
        // A read-only widget is left untouched, selection included.
        if (!text.getEditable()) {
            return;
        }
        Point lines = selectedLines(text);
        boolean allCommented = true;
        for (int i = lines.x; i <= lines.y; i++) {
            String line = text.getLine(i);
            // Blank lines never decide the direction, so a selection of only blank lines counts as
            // commented and the toggle removes prefixes.
            if (!line.isBlank() && !line.stripLeading().startsWith(prefix)) {
                allCommented = false;
            }
        }
        // Final copy of the flag for the lambda below.
        boolean uncomment = allCommented;
        editLines(text, line -> {
            int at = line.indexOf(prefix);
            if (!uncomment) {
                // The prefix goes at column 0, before any indentation: "  x" becomes "//  x".
                return prefix + line;
            }
            // Only the first prefix is removed, and only when nothing but whitespace precedes it;
            // other lines stay as they are.
            return at >= 0 && line.substring(0, at).isBlank() ? line.substring(0, at) + line.substring(at + prefix.length()) : line;
        });
    }

    /** The first (x) and last (y) line the selection covers, the caret's line without a selection. */
    private static Point selectedLines(StyledText text) {
        Point sel = text.getSelection();
        int first = text.getLineAtOffset(sel.x);
        int last = text.getLineAtOffset(sel.y);
        if (last > first && sel.y == text.getOffsetAtLine(last)) {
            last--;
        }
        return new Point(first, last);
    }

    /** Replaces each line the selection covers by what edit makes of it; the selection then spans them. */
    public static void editLines(StyledText text, UnaryOperator<String> edit) {
        Point lines = selectedLines(text);
        StringBuilder out = new StringBuilder();
        for (int i = lines.x; i <= lines.y; i++) {
            out.append(edit.apply(text.getLine(i)));
            if (i < lines.y) {
                // Lines are rejoined with the widget's delimiter; the delimiter after the last
                // line is outside the replaced range and kept.
                out.append(text.getLineDelimiter());
            }
        }
        int start = text.getOffsetAtLine(lines.x);
        int end = text.getOffsetAtLine(lines.y) + text.getLine(lines.y).length();
        // Without a selection, so the viewer does not enclose the selection in the typed bracket.
        text.setSelection(start);
        text.replaceTextRange(start, end - start, out.toString());
        // out.length() is the new text's length, so the selection covers exactly the edited lines.
        text.setSelection(start, start + out.length());
    }
}
