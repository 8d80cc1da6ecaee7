/*
 * Exercises the JSON viewer and editor dialogs and the helpers under them. The tests cover format
 * switching in JsonDocViewerDialog, formatting and line commenting in JsonDocEditorDialog, and
 * JsonValidator's error position. They also cover a JsonFormatter round trip checked with
 * DocumentParser, and how the shared Gson writes an Instant. The dialogs sit on a plain shell that
 * is disposed after each test.
 */
package t3.utils.jsonview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.editor.text.JsonFormatter;
import t3.utils.export.ExportFormat;
import t3.utils.json.GsonHolder;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.settings.SettingsStore;

class JsonDialogsTest {
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Returns the first Combo found depth-first, or null.
     */
    private static Combo findCombo(Control control) {
        if (control instanceof Combo) {
            return (Combo) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Combo combo = findCombo(child);
                if (combo != null) {
                    return combo;
                }
            }
        }
        return null;
    }

    @Test
    void viewerSwitchesFormatAndKeepsIt() {
        List<Document> docs = List.of(new Document("_id", new ObjectId("5f0000000000000000000001")).append("n", 1L));
        // The viewer calls this function with the format picked in its combo to get the new text.
        JsonDocViewerDialog viewer = new JsonDocViewerDialog(shell, ExportFormat.JSON_MONGO_SHELL,
                f -> DocumentJsonDialogs.render(docs, (ExportFormat) f));
        viewer.setText(DocumentJsonDialogs.render(docs, ExportFormat.JSON_MONGO_SHELL));
        viewer.open();
        // The shell format writes the id as an ObjectId(...) call.
        assertTrue(viewer.getText().contains("ObjectId(\"5f0000000000000000000001\")"));
        Combo combo = findCombo(viewer.getShell());
        // Entry 2 is the mongoexport format, as the settings check below shows; select fires no
        // event, so Selection is sent by hand.
        combo.select(2);
        combo.notifyListeners(SWT.Selection, null);
        // After the switch the id is written in the $oid form.
        assertTrue(viewer.getText().contains("{\"$oid\": \"5f0000000000000000000001\"}"));
        assertTrue(viewer.getText().contains("\"n\": 1}"), "mongoexport writes relaxed JSON, as the JSON export does");
        // The chosen format is saved to the shared settings store.
        assertEquals(ExportFormat.JSON_MONGOEXPORT, SettingsStore.getInstance().getJsonViewFormat());
        viewer.close();
    }

    @Test
    void editorFormatsCommentsAndReturnsText() {
        JsonDocEditorDialog editor = new JsonDocEditorDialog(shell, new JsonValidator(), 0, 0);
        editor.setBlockOnOpen(false);
        editor.setText("{a: 1, b: [1, 2]}");
        editor.open();
        // Keys stay unquoted, the indent is two spaces and each array element goes on its own
        // line.
        editor.formatText();
        assertEquals("{\n  a: 1,\n  b: [\n    1,\n    2\n  ]\n}", editor.getText());
        // Puts // before the first line; the second call removes it again.
        editor.commentLine();
        assertEquals("//{\n  a: 1,", editor.getText().substring(0, 11));
        editor.commentLine();
        // OK closes the dialog with Window.OK, and getText still returns the text afterwards.
        editor.buttonPressed(IDialogConstants.OK_ID);
        assertEquals(Window.OK, editor.getReturnCode());
        assertEquals("{\n  a: 1", editor.getText().substring(0, 8));
    }

    @Test
    void validationGivesLineAndColumn() {
        // The comma between 1 and 2 is missing. Line and column count from 1, and the 2 is the
        // ninth character of the third line. The offset counts from 0 and equals the length of the
        // text before the 2, which is 18.
        JsonValidationException e = assertThrows(JsonValidationException.class,
                () -> new JsonValidator().validateJson("{\n  a: 1,\n  b: [1 2]\n}"));
        assertEquals(3, e.getLine());
        assertEquals(9, e.getColumn());
        assertEquals("{\n  a: 1,\n  b: [1 ".length(), e.getOffset());
    }

    @Test
    void formatRoundTripKeepsDocumentAndComments() throws Exception {
        String text = "{_id: ObjectId(\"5f0000000000000000000001\"), // id\n"
                + " when: new Date(0), t: Timestamp(1, 2), s: \"a, {b}: c\", e: {}, l: []}";
        String once = JsonFormatter.format(text, 2);
        // Formatting its own output again changes nothing; the comment stays after its value and
        // the shell constructors pass through unchanged.
        assertEquals(once, JsonFormatter.format(once, 2));
        assertTrue(once.contains("ObjectId(\"5f0000000000000000000001\"), // id\n"));
        assertTrue(once.contains("Timestamp(1, 2)"));
        assertTrue(once.contains("new Date(0)"));
        DocumentParser parser = new DocumentParser();
        // Both texts parse to the same document, so formatting changed only the layout.
        assertEquals(parser.parse(text, false).toString(), parser.parse(once, false).toString());
    }

    @Test
    void gsonWritesInstantsInUtc() {
        Instant instant = Instant.parse("2021-03-04T05:06:07.890Z");
        // Written as an ISO-8601 string in UTC with a Z suffix and milliseconds, and read back to
        // an equal Instant.
        String json = GsonHolder.getGson().toJson(instant);
        assertEquals("\"2021-03-04T05:06:07.890Z\"", json);
        assertEquals(instant, GsonHolder.getGson().fromJson(json, Instant.class));
    }
}
