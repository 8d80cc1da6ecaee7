package t3.utils.swt;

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
        if (!text.getEditable()) {
            return;
        }
        Point sel = text.getSelection();
        int first = text.getLineAtOffset(sel.x);
        int last = text.getLineAtOffset(sel.y);
        if (last > first && sel.y == text.getOffsetAtLine(last)) {
            last--;
        }
        boolean allCommented = true;
        for (int i = first; i <= last; i++) {
            String line = text.getLine(i);
            if (!line.isBlank() && !line.stripLeading().startsWith(prefix)) {
                allCommented = false;
            }
        }
        StringBuilder out = new StringBuilder();
        String delimiter = text.getLineDelimiter();
        for (int i = first; i <= last; i++) {
            String line = text.getLine(i);
            if (allCommented) {
                int at = line.indexOf(prefix);
                if (at >= 0 && line.substring(0, at).isBlank()) {
                    line = line.substring(0, at) + line.substring(at + prefix.length());
                }
            } else {
                line = prefix + line;
            }
            out.append(line);
            if (i < last) {
                out.append(delimiter);
            }
        }
        int start = text.getOffsetAtLine(first);
        int end = text.getOffsetAtLine(last) + text.getLine(last).length();
        // Without a selection, so the viewer does not enclose the selection in the typed bracket.
        text.setSelection(start);
        text.replaceTextRange(start, end - start, out.toString());
        text.setSelection(start, start + out.length());
    }
}
