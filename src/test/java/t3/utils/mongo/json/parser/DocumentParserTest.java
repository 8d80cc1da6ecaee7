/*
 * Parses shell-style JSON into a DocumentTree and checks the values after conversion to a BSON
 * Document. The input uses unquoted and single-quoted keys, constructor forms such as ObjectId,
 * NumberLong, ISODate and Timestamp, regex literals, the extended-JSON $oid form and undefined. It
 * also steps through several documents in one text by offset, and checks that malformed input
 * raises JsonValidationException carrying offset, line and column.
 */
package t3.utils.mongo.json.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.document.DocumentTree;
import t3.utils.document.Field;
import t3.utils.document.FieldType;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.DocumentConverter;

/** The shell-JSON parser and the field tree it gives. */
class DocumentParserTest
{
    /**
     * JUnit's default per-method lifecycle gives each test its own parser.
     */
    final DocumentParser parser = new DocumentParser();

    @Test
    void parsesShellSyntaxIntoTypedFields() throws Exception
    {
        DocumentTree d = parser.parse("{ _id: ObjectId('5f1d7f3e9d1e8a2b3c4d5e6f'), 'n': NumberLong(\"7\"), i: 3, "
            + "at: ISODate(\"2020-01-02T03:04:05Z\"), re: /a\\/b/i, ts: Timestamp(1, 2), x: {\"$oid\": \"5f1d7f3e9d1e8a2b3c4d5e6f\"}, "
            + "o: {a: [1, {b: true}]}, u: undefined }", false);
        Document doc = DocumentConverter.toDocument(d);
        assertEquals(new ObjectId("5f1d7f3e9d1e8a2b3c4d5e6f"), doc.get("_id"));
        // The {"$oid": ...} form and ObjectId(...) give the same id.
        assertEquals(doc.get("_id"), doc.get("x"));
        assertEquals(7L, doc.get("n"));
        assertEquals(3, doc.get("i"));
        // The number is the epoch milliseconds of the ISODate text, read as UTC from its Z suffix.
        assertEquals(new Date(1577934245000L), doc.get("at"));
        // The escaped slash stays escaped in the pattern and the trailing i becomes the options.
        assertEquals(new BsonRegularExpression("a\\/b", "i"), doc.get("re"));
        assertEquals(new BsonTimestamp(1, 2), doc.get("ts"));
        assertEquals(FieldType.UNDEFINED, d.getField("u").getFieldType());
        Field arr = (Field) ((Field) d.getField("o")).getField("a");
        // Child keys are full dotted paths with array indexes, so the b inside element 1 of o.a is
        // "o.a.1.b".
        assertEquals("o.a.1.b", ((Field) arr.getChildren().get(1)).getChildren().get(0).getKey());
        // getValue walks the path and returns plain values, with the nested object turned into a
        // Document.
        assertEquals(List.of(1, new Document("b", true)), d.getValue(List.of("o", "a")));
    }

    @Test
    void partialParsingStepsThroughDocuments() throws Exception
    {
        String text = "{a: 1}\n  {a: 2}\n";
        Pair<Integer, DocumentTree> first = parser.parse(text, 0, true);
        // "{a: 1}" ends at 6; the newline and two spaces are skipped, so 9 is where the next "{"
        // starts.
        assertEquals(9, first.getFirst());
        Pair<Integer, DocumentTree> second = parser.parse(text, first.getFirst(), true);
        assertEquals(2, second.getSecond().getField("a").getValue());
        // The trailing newline is consumed too, so the offset reaches the text's length, 16.
        assertEquals(text.length(), second.getFirst());
        // At the end of the text the tree is null instead of an error.
        assertNull(parser.parse(text, second.getFirst(), true).getSecond());
    }

    @Test
    void errorsCarryPosition()
    {
        JsonValidationException e = assertThrows(JsonValidationException.class, () -> parser.parse("{a: 1,\n  b: }", false));
        assertEquals(12, e.getOffset());
        assertEquals(2, e.getLine());
        assertEquals(6, e.getColumn());
        // Trailing text after a document, an unclosed document, an unknown constructor and a
        // top-level array are each rejected.
        assertThrows(JsonValidationException.class, () -> parser.parse("{a: 1} x", false));
        assertThrows(JsonValidationException.class, () -> parser.parse("{a: 1", false));
        assertThrows(JsonValidationException.class, () -> parser.parse("{a: Foo(1)}", false));
        assertThrows(JsonValidationException.class, () -> parser.parse("[1]", false));
    }
}
