package t3.utils.document;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

/**
 * The type of a field value: the MongoDB BSON types by their type id, plus the editor's generic
 * NUMBER, the SQL mapping's generic OBJECT and the index option ALL_TEXT_FIELDS ("$**").
 */
public enum FieldType
{
    DOUBLE(1), STRING(2), DOCUMENT(3), ARRAY(4), BINARY(5), UNDEFINED(6), OBJECT_ID(7),
    BOOLEAN(8), DATE(9), NULL(10), REGEX(11), JAVASCRIPT(13), SYMBOL(14), INT32(16),
    TIMESTAMP(17), INT64(18), DECIMAL128(19), MIN_KEY(-1), MAX_KEY(127),
    /**
     * MIN_KEY (-1) and MAX_KEY (127) carry the BSON ids. The generic types take -2 to -4, so their
     * ids never collide with a BSON one.
     */
    NUMBER(-2), OBJECT(-3), ALL_TEXT_FIELDS(-4);

    private final int mongoTypeId;

    FieldType(int mongoTypeId)
    {
        this.mongoTypeId = mongoTypeId;
    }

    /** The BSON type id ($type number); the generic types have negative ids of their own. */
    public int getMongoTypeId()
    {
        return mongoTypeId;
    }

    /** The type with the given id, or null when no type has it. */
    public static FieldType fromMongoTypeId(int id)
    {
        for (FieldType t : values()) {
            // Ids are unique, so at most one type matches. An id no constant has, such as 12,
            // gives null.
            if (t.mongoTypeId == id) {
                return t;
            }
        }
        return null;
    }

    /** The name under which the type is saved (read back with valueOf). */
    public String toEnumString()
    {
        // Saved under the constant's name, so renaming a constant breaks types saved before.
        return name();
    }

    /** The type of a Java value as the MongoDB driver hands it out. */
    public static FieldType of(Object v)
    {
        if (v == null) return NULL;
        if (v instanceof String) return STRING;
        if (v instanceof Integer) return INT32;
        if (v instanceof Long) return INT64;
        // Float counts as DOUBLE and java.util.regex.Pattern as REGEX, so several Java classes
        // share one type.
        if (v instanceof Double || v instanceof Float) return DOUBLE;
        if (v instanceof Decimal128) return DECIMAL128;
        if (v instanceof Boolean) return BOOLEAN;
        if (v instanceof Date) return DATE;
        if (v instanceof ObjectId) return OBJECT_ID;
        // org.bson.Document is a Map, so driver documents give DOCUMENT.
        if (v instanceof Map) return DOCUMENT;
        if (v instanceof List) return ARRAY;
        if (v instanceof Binary) return BINARY;
        if (v instanceof BsonUndefined) return UNDEFINED;
        if (v instanceof BsonRegularExpression || v instanceof java.util.regex.Pattern) return REGEX;
        if (v instanceof Code) return JAVASCRIPT;
        if (v instanceof Symbol) return SYMBOL;
        if (v instanceof BsonTimestamp) return TIMESTAMP;
        if (v instanceof MinKey) return MIN_KEY;
        if (v instanceof MaxKey) return MAX_KEY;
        // Any other class, recognised by none of the checks above, falls back to OBJECT.
        return OBJECT;
    }
}
