package utils.jsonimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.jsonview.JsonValidationException;

/** Validate JSON counts documents or reports the error position; chunk boundaries. */
class ValidationRunnerTest {

    /** Runs the validation of a file and returns "count" or "error: message". */
    static String validate(Path file) {
        StringBuilder out = new StringBuilder();
        ValidationRunner runner = new ValidationRunner(file.toString());
        runner.setListener(new ValidationListener() {
            // The count as the listener sees it when told
            public void onFinished(ValidationResult r) { out.append(r.getDocumentCount()); }
            public void onCancelled(ValidationResult r) { out.append("cancelled"); }
            public void onError(ValidationResult r, Throwable e) { out.append("error: ").append(e.getMessage()); }
        });
        // run() is called on this thread, so the listener has written to out before the result is
        // returned.
        runner.run();
        return out.toString();
    }

    @Test
    void countsShellStyleDocuments(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("a.json");
        // Mixed quoting and shell types; the trailing blank lines add no documents.
        Files.writeString(f, "{_id: ObjectId(\"5f1d7f0e8f1b2c3d4e5f6a7b\"), at: ISODate(\"2024-01-02T03:04:05Z\")}\n"
            + "{ \"name\": 'x', n: NumberLong(5), tags: [1, {a: 2}] }\n\n");
        assertEquals("2", validate(f));
    }

    @Test
    void reportsErrorPositionAndContext(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("bad.json");
        Files.writeString(f, "{a: 1}\n{b: 2,, c: 3}\n");
        String result = validate(f);
        // Position 13 is the second comma: 7 characters of "{a: 1}\n" plus 6 of "{b: 2,". The
        // message also quotes the offending line.
        assertTrue(result.startsWith("error: JSON parse error at position 13:"), result);
        assertTrue(result.contains("{b: 2,, c: 3}"), result);
        FileJsonValidator v = new FileJsonValidator(f.toString());
        JsonValidationException e = org.junit.jupiter.api.Assertions.assertThrows(JsonValidationException.class, v::validate);
        // The offset here is 6, within the failing document, not the file. The count covers only
        // the documents before it.
        assertEquals(6, e.getOffset());
        assertEquals(1, v.getDocumentCount());
        v.close();
    }

    @Test
    void documentsAcrossChunkBoundaries(@TempDir Path dir) throws Exception {
        // Documents straddle the 64 KiB chunks, one is bigger than a chunk.
        StringBuilder text = new StringBuilder();
        // Lines of varying length, so documents fall across the 64 KiB chunk edges. 150,000
        // characters is larger than one chunk of 65,536.
        for (int i = 0; i < 3000; i++) {
            text.append("{i: ").append(i).append(", s: \"").append("x".repeat(i % 50)).append("\"}\n");
        }
        text.append("{big: \"").append("y".repeat(150_000)).append("\"}\n");
        Path f = dir.resolve("big.json");
        Files.writeString(f, text);
        assertEquals("3001", validate(f));
        Files.writeString(f, text + "{bad: }");
        // "{bad: " is 6 characters, so the error is at the "}" right after the valid text.
        assertTrue(validate(f).startsWith("error: JSON parse error at position " + (text.length() + 6) + ":"), validate(f));
    }

    @Test
    void emptyOrBlankFileHasNoDocuments(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("empty.json");
        // An empty or whitespace-only file counts 0 documents and is not an error.
        Files.writeString(f, "");
        assertEquals("0", validate(f));
        Files.writeString(f, "  \n\n");
        assertEquals("0", validate(f));
        assertNotNull(f);
    }
}
