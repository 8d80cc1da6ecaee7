package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Toggles line comments in a text widget: when every non-blank line touched by the selection
 * (or the caret line) starts with the prefix after its indent, the prefix is removed from them,
 * otherwise it is added at the start of each of those lines.
 */
public final class CommentToggler {

    /** Number of toggles done so far, to tell whether a key press was already handled. */
    private static int toggles;

    private CommentToggler() {
    }

    /**
     * Makes Ctrl+/ (Cmd+/ on macOS) toggle "//" comments in the widget, unless the widget's
     * owner handles that key itself in the same key press.
     */
    public static void install(StyledText text) {
        text.addListener(ST.VerifyKey, event -> {
            if ((event.stateMask & SWT.MODIFIER_MASK) != SWT.MOD1 || event.keyCode != '/' || !text.getEditable()) {
                return;
            }
            event.doit = false;
            final int before = toggles;
            text.getDisplay().asyncExec(() -> {
                if (toggles == before && !text.isDisposed()) {
                    toggleLineComment(text, "//");
                }
            });
        });
    }

    /** Comments or uncomments the lines of the selection (or the caret line) with the prefix. */
    public static void toggleLineComment(StyledText text, String prefix) {
        toggles++;
        Point selection = text.getSelection();
        int firstLine = text.getLineAtOffset(selection.x);
        int lastLine = text.getLineAtOffset(selection.y);
        // A selection ending at the start of a line does not include that line.
        if (lastLine > firstLine && text.getOffsetAtLine(lastLine) == selection.y) {
            lastLine--;
        }
        boolean allCommented = true;
        for (int line = firstLine; line <= lastLine; line++) {
            String content = text.getLine(line);
            if (!content.isBlank() && !content.stripLeading().startsWith(prefix)) {
                allCommented = false;
            }
        }
        // Lines are edited from the bottom up so the offsets of the lines above stay valid.
        for (int line = lastLine; line >= firstLine; line--) {
            int start = text.getOffsetAtLine(line);
            String content = text.getLine(line);
            if (allCommented) {
                int at = content.indexOf(prefix);
                if (at >= 0) {
                    text.replaceTextRange(start + at, prefix.length(), "");
                }
            } else {
                text.replaceTextRange(start, 0, prefix);
            }
        }
        int firstOffset = text.getOffsetAtLine(firstLine);
        if (selection.x == selection.y) {
            // Only a caret: it keeps its place in the line's text.
            int shift = allCommented ? -prefix.length() : prefix.length();
            text.setCaretOffset(Math.max(firstOffset, selection.x + shift));
        } else {
            text.setSelection(firstOffset, text.getOffsetAtLine(lastLine) + text.getLine(lastLine).length());
        }
    }
}
