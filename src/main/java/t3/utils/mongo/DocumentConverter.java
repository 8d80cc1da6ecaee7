package t3.utils.mongo;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.DocumentArray;
import t3.utils.document.Field;
import t3.utils.document.FieldType;

/**
 * Converts between the driver's BSON documents and the field trees (DocumentTree) of result views.
 */
public final class DocumentConverter
{
    private DocumentConverter()
    {
    }

    /** The field tree of a BSON document (title empty). */
    public static DocumentTree toDocument(Document doc)
    {
        // The root gets one child per top-level field, in the document's key order.
        DocumentTree d = new DocumentTree();
        fill(d, doc);
        return d;
    }

    /** Same as {@link #toDocument(Document)}. */
    public static DocumentTree wrap(Document doc)
    {
        return toDocument(doc);
    }

    /** Same as {@link #toDocument(Document)}. */
    public static DocumentTree fromBson(Document doc)
    {
        return toDocument(doc);
    }

    /** The BSON document of a field tree. */
    public static Document toDocument(DocumentTree doc)
    {
        // The tree's value must be a BSON Document; any other value makes this cast fail.
        return (Document) doc.getValue();
    }

    /** Same as {@link #toDocument(DocumentTree)}. */
    public static Document convert(DocumentTree doc)
    {
        return toDocument(doc);
    }

    /** A field (a container for a map or a list) holding the given driver value. */
    public static FieldNode toField(String name, Object value)
    {
        // Maps are checked first, so a nested Document becomes a DOCUMENT container with child
        // fields.
        if (value instanceof Map) {
            Field f = new Field(name, FieldType.DOCUMENT);
            fill(f, (Map<?, ?>) value);
            return f;
        }
        if (value instanceof List) {
            DocumentArray a = new DocumentArray(name);
            int i = 0;
            for (Object e : (List<?>) value) {
                // Array children are named by their index: a list of three values gives children
                // "0", "1" and "2".
                a.addChild(toField(String.valueOf(i++), e));
            }
            return a;
        }
        // Anything else, null included, becomes a leaf whose type FieldType.of decides.
        return new FieldNode(name, FieldType.of(value), value);
    }

    private static void fill(Field target, Map<?, ?> map)
    {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Keys are turned into strings, so a null key becomes the field name "null".
            target.addChild(toField(String.valueOf(e.getKey()), e.getValue()));
        }
    }
}
