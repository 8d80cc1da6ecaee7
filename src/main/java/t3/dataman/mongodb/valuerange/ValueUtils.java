/*
 * Converts values between the value-editor types and gives each type's default.
 * ValueEditorBase.updateType calls convert when the type menu switches type and falls back to
 * getDefaultValue when the result is null. QueryFieldsPanel.shellValue uses toText for dates.
 * Non-numeric sources are parsed from their toText form, and every parse failure returns null
 * instead of throwing.
 */
package t3.dataman.mongodb.valuerange;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.document.FieldType;

/**
 * Converts values between the types a value editor offers, and gives each type's default value.
 */
public final class ValueUtils
{
    private ValueUtils()
    {
    }

    /** The value as the given type, or null when it does not convert. */
    public static Object convert(FieldType from, Object value, FieldType to)
    {
        if (value == null) {
            return null;
        }
        if (from == to) {
            return value;
        }
        // A Date becomes its ISO instant text and an ObjectId its hex here, so the parsers below
        // see the same text an editor shows.
        String text = toText(value);
        try {
            switch (to) {
                case STRING:
                    return text;
                case NUMBER:
                case DOUBLE:
                    // Numbers convert directly; text must parse as a double, so "2.5" gives 2.5
                    // and "abc" yields null.
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
                case INT32:
                    // longValue truncates first, so 2.9 gives 2; toIntExact rejects values outside
                    // int range such as 3000000000, giving null instead of a wrapped int.
                    return value instanceof Number ? Math.toIntExact(((Number) value).longValue()) : Integer.parseInt(text.trim());
                case INT64:
                    return value instanceof Number ? ((Number) value).longValue()
                        : value instanceof Date ? ((Date) value).getTime() : Long.parseLong(text.trim());
                case DECIMAL128:
                    // Numbers also go through their text here, so the double 1.5 gives Decimal128
                    // 1.5.
                    return new Decimal128(new BigDecimal(text.trim()));
                case BOOLEAN:
                    if (value instanceof Number) {
                        // Any nonzero number is true: 0.5 gives true, 0 gives false.
                        return ((Number) value).doubleValue() != 0;
                    }
                    // Only "true" or "false", in any case, convert; any other text gives null
                    // rather than false.
                    return "true".equalsIgnoreCase(text.trim()) ? Boolean.TRUE
                        : "false".equalsIgnoreCase(text.trim()) ? Boolean.FALSE : null;
                case DATE:
                    // Numbers are read as epoch milliseconds; text must be an ISO instant, as
                    // toText writes it.
                    return value instanceof Number ? new Date(((Number) value).longValue()) : Date.from(Instant.parse(text.trim()));
                case OBJECT_ID:
                    return new ObjectId(text.trim());
                default:
                    return null;
            }
        }
        catch (NumberFormatException | ArithmeticException | DateTimeParseException e) {
            return null;
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The value a new editor of the type starts with. */
    public static Object getDefaultValue(FieldType type)
    {
        switch (type) {
            case STRING:
                return "";
            case NUMBER:
            case DOUBLE:
                return 0.0;
            case INT32:
                return 0;
            case INT64:
                return 0L;
            case DECIMAL128:
                return Decimal128.parse("0");
            case BOOLEAN:
                return Boolean.FALSE;
            case DATE:
                // DATE and OBJECT_ID defaults are new on each call: the current time and a fresh
                // id.
                return new Date();
            case OBJECT_ID:
                return new ObjectId();
            default:
                return null;
        }
    }

    /** The text an editor shows for a value (dates as ISO instants, ObjectIds as hex). */
    public static String toText(Object value)
    {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        return value.toString();
    }
}
