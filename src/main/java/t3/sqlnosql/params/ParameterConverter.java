/*
 * Works in the opposite direction to ParameterBinder for two types: BigDecimal becomes Decimal128,
 * and Timestamp becomes Date with the same milliseconds. Other values and null pass through
 * unchanged.
 */
package t3.sqlnosql.params;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.bson.types.Decimal128;

/**
 * Turns a query parameter into the document value it stands for.
 */
public final class ParameterConverter {

    private ParameterConverter() {
    }

    public static Object toDocumentValue(Object parameter) {
        if (parameter instanceof BigDecimal) {
            return new Decimal128((BigDecimal) parameter);
        }
        if (parameter instanceof Timestamp) {
            return new Date(((Timestamp) parameter).getTime());
        }
        return parameter;
    }
}
