/*
 * Turns Java and BSON values into SQL text as PostgreSQL reads it: quote wraps identifiers,
 * literal renders row values, and typeOf picks a column type from a sample value. SqlDatabase
 * calls quote and literal while building its CREATE, INSERT and ALTER scripts.
 */
package t3.utils.sqlexport.sql;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * How SQL is written: quoted identifiers, literals and column types (standard SQL as PostgreSQL
 * reads it).
 */
public class SqlDialect {

    /** A quoted identifier, e.g. "my ""table""". */
    public String quote(String identifier) {
        // Doubling each embedded double quote keeps the identifier one token, e.g. a"b becomes
        // "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** A literal for a value: NULL, a number, TRUE/FALSE, or a quoted string. */
    public String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        // Decimal128 is handled separately below, through BigDecimal.toPlainString, so it is
        // written as plain digits without an exponent.
        if (value instanceof Number && !(value instanceof Decimal128)) {
            return value.toString();
        }
        if (value instanceof Decimal128) {
            return ((Decimal128) value).bigDecimalValue().toPlainString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "TRUE" : "FALSE";
        }
        String text;
        if (value instanceof Date) {
            // Dates become ISO-8601 instant text in UTC, ending in Z.
            text = ((Date) value).toInstant().toString();
        } else if (value instanceof Document) {
            text = ((Document) value).toJson();
        } else if (value instanceof List || value instanceof Map) {
            // A list or map is wrapped in a one-field document so toJson can render it; the text
            // after the first colon, minus the closing brace, is its JSON, e.g. {"v": [1, 2]}
            // gives [1, 2].
            text = new Document("v", value).toJson();
            text = text.substring(text.indexOf(':') + 1, text.length() - 1).trim();
        } else {
            text = value.toString();
        }
        // Doubling single quotes keeps the string one literal, e.g. it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }

    /** The column type for a value. */
    public String typeOf(Object value) {
        if (value instanceof Integer) {
            return "INTEGER";
        }
        if (value instanceof Long) {
            return "BIGINT";
        }
        if (value instanceof Double || value instanceof Float) {
            return "DOUBLE PRECISION";
        }
        if (value instanceof Decimal128) {
            return "DECIMAL";
        }
        if (value instanceof Boolean) {
            return "BOOLEAN";
        }
        if (value instanceof Date) {
            return "TIMESTAMP";
        }
        if (value instanceof ObjectId) {
            // An ObjectId's hex form is always 24 characters.
            return "CHAR(24)";
        }
        return "TEXT";
    }
}
