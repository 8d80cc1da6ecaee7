package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

import t3.utils.settings.SettingsStore;
import t3.utils.swt.CommentToggler;

/**
 * Indent actions on a text widget; one indent is the settings' tab width in spaces.
 */
public final class TextActions {
    private TextActions() {
    }

    private static String unit() {
        // Read on each call, so a change of the tab width applies at once. A width of 4 gives four
        // spaces.
        return " ".repeat(SettingsStore.getInstance().getTabWidth());
    }

    /** Replaces the selection (or inserts at the caret) with one indent. */
    public static void insertTab(StyledText text) {
        Point sel = text.getSelection();
        text.setSelection(sel.x);
        // Replaces the selected text, if any, with the indent. With 4 spaces and a selection from
        // 10 to 15, the caret ends at 14.
        text.replaceTextRange(sel.x, sel.y - sel.x, unit());
        text.setCaretOffset(sel.x + unit().length());
    }

    /** Indents every line of the selection. */
    public static void indentLines(StyledText text) {
        shiftLines(text, true);
    }

    /** Removes one indent from the caret's line. */
    public static void unindentLine(StyledText text) {
        int caret = text.getCaretOffset();
        int line = text.getLineAtOffset(caret);
        int start = text.getOffsetAtLine(line);
        // Removes a leading tab, or up to one indent of spaces; shorter runs of spaces are removed
        // entirely.
        int removed = leading(text.getLine(line));
        text.replaceTextRange(start, removed, "");
        // The caret moves back by the removed count but not before the line start: at column 2,
        // after removing 4 spaces, it goes to column 0.
        text.setCaretOffset(Math.max(start, caret - removed));
    }

    /** Removes one indent from every line of the selection. */
    public static void unindentLines(StyledText text) {
        shiftLines(text, false);
    }

    /** How many leading characters one unindent removes: a tab or up to one indent of spaces. */
    private static int leading(String line) {
        if (line.startsWith("\t")) {
            return 1;
        }
        int n = 0;
        // With width 4, "      x" loses 4 spaces and "  x" loses 2.
        while (n < line.length() && n < unit().length() && line.charAt(n) == ' ') {
            n++;
        }
        return n;
    }

    private static void shiftLines(StyledText text, boolean indent) {
        // Empty lines are not indented, so no trailing spaces are added.
        CommentToggler.editLines(text, line -> indent ? (line.isEmpty() ? line : unit() + line) : line.substring(leading(line)));
    }

    /** Indents the selected lines (the caret's line without a selection). */
    public static void indent(StyledText text) {
        indentLines(text);
    }

    /** Removes one indent from the selected lines (the caret's line without a selection). */
    public static void outdent(StyledText text) {
        unindentLines(text);
    }

    /** Swaps the caret's line with the line above. */
    public static void moveLineUp(StyledText text) {
        moveLine(text, -1);
    }

    /** Swaps the caret's line with the line below. */
    public static void moveLineDown(StyledText text) {
        moveLine(text, 1);
    }

    private static void moveLine(StyledText text, int direction) {
        int line = text.getLineAtOffset(text.getCaretOffset());
        int other = line + direction;
        // Nothing moves above the first line or below the last one.
        if (other < 0 || other >= text.getLineCount()) {
            return;
        }
        int column = text.getCaretOffset() - text.getOffsetAtLine(line);
        int first = Math.min(line, other);
        String upper = text.getLine(first);
        String lower = text.getLine(first + 1);
        int start = text.getOffsetAtLine(first);
        String delimiter = text.getLineDelimiter();
        // The two lines and the delimiter between them are swapped in a single replace.
        text.replaceTextRange(start, upper.length() + delimiter.length() + lower.length(), lower + delimiter + upper);
        // The caret follows the moved line and keeps its column, cut to the line's length.
        text.setCaretOffset(text.getOffsetAtLine(other) + Math.min(column, text.getLine(other).length()));
    }
}
