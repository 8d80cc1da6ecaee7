/*
 * Maps a BSON-side parameter to a type JDBC can bind: Date becomes Timestamp, ObjectId becomes its
 * hex text and Decimal128 becomes BigDecimal. Any other value, null included, passes through
 * unchanged.
 */
package t3.sqlnosql.params;

import java.sql.Timestamp;
import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * Turns a query parameter into the value bound to its JDBC placeholder.
 */
public final class ParameterBinder {

    private ParameterBinder() {
    }

    public static Object toBindValue(Object parameter) {
        if (parameter instanceof Date) {
            return new Timestamp(((Date) parameter).getTime());
        }
        if (parameter instanceof ObjectId) {
            return ((ObjectId) parameter).toHexString();
        }
        if (parameter instanceof Decimal128) {
            return ((Decimal128) parameter).bigDecimalValue();
        }
        return parameter;
    }
}
