/*
 * Checks a MongoDB value against the target column type and, if it fits, wraps it in an SqlValue,
 * widening or converting numbers on the way. A missing node or a null value gives NullSqlValue for
 * every type. STRING accepts any value and turns it into text.
 */
package t3.sqlnosql.tosql;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.document.FieldNode;

/**
 * Converts a MongoDB value to a value of an SQL column type; a value that does not fit throws
 * IllegalArgumentException.
 */
public final class SqlValueConverter {

    private SqlValueConverter() {
    }

    public static SqlValue convert(SqlType type, FieldNode mongoValue) {
        Object v = mongoValue == null ? null : mongoValue.getValue();
        // A missing field and an explicit null are treated alike, giving NULL of the requested
        // type and never an error.
        if (v == null) {
            return new NullSqlValue(type);
        }
        switch (type) {
            case INT32:
                if (v instanceof Integer) {
                    return new SqlValue(type, v);
                }
                break;
            case INT64:
                // Integer widens to Long; Double is rejected here, so no fraction is silently
                // dropped.
                if (v instanceof Integer || v instanceof Long) {
                    return new SqlValue(type, ((Number) v).longValue());
                }
                break;
            case DOUBLE:
                // Decimal128 is excluded here, while any other Number is widened, e.g. Long 7
                // becomes 7.0.
                if (v instanceof Number && !(v instanceof Decimal128)) {
                    return new SqlValue(type, ((Number) v).doubleValue());
                }
                break;
            case DECIMAL:
                if (v instanceof Number) {
                    // Other numbers go through toString, so Double 0.1 becomes BigDecimal 0.1
                    // rather than its exact binary expansion.
                    return new SqlValue(type, v instanceof Decimal128 ? ((Decimal128) v).bigDecimalValue()
                        : new BigDecimal(v.toString()));
                }
                break;
            case BOOLEAN:
                if (v instanceof Boolean) {
                    return new SqlValue(type, v);
                }
                break;
            case DATE:
                if (v instanceof Date) {
                    return new SqlValue(type, v);
                }
                break;
            default:
                // Only STRING reaches this branch. Dates become ISO-8601 instant text, Documents
                // become JSON, and anything else uses toString.
                return new SqlValue(type, v instanceof ObjectId ? ((ObjectId) v).toHexString()
                    : v instanceof Date ? ((Date) v).toInstant().toString()
                    : v instanceof Document ? ((Document) v).toJson() : v.toString());
        }
        // Reached through a break when the value's class does not fit the type, e.g. a String for
        // INT32 gives "Cannot convert String to INT32".
        throw new IllegalArgumentException("Cannot convert " + v.getClass().getSimpleName() + " to " + type);
    }
}
