package t3.sqlnosql.tosql;

/**
 * The SQL column types a MongoDB value is stored as.
 */
public enum SqlType {
    /**
     * Any value converts to STRING, through the converter's default branch, as text.
     */
    INT32("INTEGER"),
    INT64("BIGINT"),
    DOUBLE("DOUBLE PRECISION"),
    DECIMAL("DECIMAL"),
    BOOLEAN("BOOLEAN"),
    DATE("TIMESTAMP"),
    STRING("TEXT");

    private final String sqlName;

    SqlType(String sqlName) {
        this.sqlName = sqlName;
    }

    /** The type as written in CREATE TABLE. */
    public String getSqlName() {
        return sqlName;
    }
}
