/*
 * Exercises StyledTextEditor in an open shell, with find/replace and undo enabled, through its own
 * methods and its StyledText widget. It covers edits with undo and redo, searches with and without
 * case matching, and selection from the find bar with replace-all. It also covers the context menu
 * and bracket matching that passes over brackets inside strings and comments.
 */
package t3.utils.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.BracketUtils;

class StyledTextEditorTest {
    private Shell shell;
    private StyledTextEditor editor;
    private StyledText text;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        editor = new StyledTextEditor(shell, SWT.BORDER, SyntaxMode.JAVA_JSON,
                StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_UNDO);
        editor.setSize(600, 400);
        text = editor.getViewer().getTextWidget();
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Dispatches queued events until none is left, so deferred highlighting is applied before the
     * styles are read.
     */
    private static void flush() {
        while (Display.getDefault().readAndDispatch()) {
            // run pending async work
        }
    }

    @Test
    void editsUndoesFindsAndReplaces() {
        editor.setText("db.c.find({a: 1})\ndb.c.find({a: 2})");
        text.setCaretOffset(0);
        text.insert("x");
        assertTrue(editor.getText().startsWith("xdb"));
        editor.undo();
        assertEquals("db.c.find({a: 1})\ndb.c.find({a: 2})", editor.getText());
        editor.redo();
        assertTrue(editor.getText().startsWith("xdb"));

        // The text holds find twice; searching for FIND with case matching on finds nothing.
        assertEquals(2, editor.findAll("FIND", false, false));
        assertEquals(0, editor.findAll("FIND", true, false));
        // Offsets 6 to 10 select the first find, which the find bar takes as its term. Match 1 is
        // the second occurrence at offset 24: line two starts at 19, after the 18 characters of
        // line one and the newline, and find sits five characters in.
        text.setSelection(6, 10);
        editor.setFindBarActive(true, true);
        assertTrue(editor.isFindBarVisible());
        assertTrue(editor.selectMatch(1));
        assertEquals(24, text.getSelection().x);
        assertEquals("find", editor.getSelectedText());
        editor.replaceAllMatches("count");
        assertEquals("xdb.c.count({a: 1})\ndb.c.count({a: 2})", editor.getText());
        editor.closeFindBar();
        assertFalse(editor.isFindBarActive());

        // Adds a separator at the start of the second line; the Show event then makes the context
        // menu fill its items.
        editor.setSeparatorLines(List.of(text.getOffsetAtLine(1)));
        editor.getContextMenu().notifyListeners(SWT.Show, new Event());
        assertTrue(editor.getContextMenu().getItemCount() > 5);
    }

    @Test
    void bracketMatchingSkipsStringsAndComments() {
        String code = "f({a: [1, \"])\"], b: g(2)}) // )";
        // Offset 1 is the opening parenthesis after f; its match is the last ) before the comment,
        // because the ] and ) inside the string and the ) in the comment are skipped.
        assertEquals(code.lastIndexOf(')', code.indexOf("//")), BracketUtils.findMatch(1, code));
        assertEquals(code.indexOf('['), BracketUtils.findMatch(code.indexOf(']', code.indexOf("\"]") + 3), code));
        // -2 comes back for offsets that are not a bracket to match: the ] inside the string, the
        // ) inside the comment and the letter f. -1 marks an opening bracket with no partner,
        // since the only ) sits in a block comment.
        assertEquals(-2, BracketUtils.findMatch(code.indexOf("\"]") + 1, code));
        assertEquals(-2, BracketUtils.findMatch(code.length() - 1, code));
        assertEquals(-2, BracketUtils.findMatch(0, code));
        assertEquals(-1, BracketUtils.findMatch(0, "(a /* ) */"));

        editor.setText("x = {a: (1)}");
        // Offset 4 is the { in x = {a: (1)}; it and its partner at 11 get a background, while the
        // ( at 8 does not.
        text.setCaretOffset(4);
        editor.highlightMatchingBrackets(4);
        flush();
        assertTrue(text.getStyleRangeAtOffset(4).background != null);
        assertTrue(text.getStyleRangeAtOffset(11).background != null);
        assertTrue(text.getStyleRangeAtOffset(8).background == null);
    }
}
