package t3.utils.sqlexport.source;

/**
 * The BSON value types of a schema's fields.
 */
public enum PrimitiveSourceType implements SourceType {
    DOUBLE, OBJECT_ID, BOOLEAN, DATE, NULL, REGEX, DB_POINTER, JAVASCRIPT, SYMBOL, INT64, BINARY,
    TIMESTAMP, UNDEFINED, JAVASCRIPT_WITH_SCOPE, INT32, MIN_KEY, MAX_KEY, DECIMAL128, STRING,
    /** A decimal stored as SQL DECIMAL. */
    DECIMAL,
    /** Values of different types (stored as text). */
    ANY;

    @Override
    public String getName() {
        // PrimitiveMapping.getSqlType matches on this name, so renaming a constant changes the SQL
        // type chosen.
        return name();
    }
}
