/*
 * Pairs a value with the column type it was converted for; a null value stands for SQL NULL, as
 * NullSqlValue builds.
 */
package t3.sqlnosql.tosql;

/**
 * A value of an SQL column type.
 */
public class SqlValue {

    private final SqlType sqlType;
    private final Object value;

    public SqlValue(SqlType sqlType, Object value) {
        this.sqlType = sqlType;
        this.value = value;
    }

    public SqlType getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }
}
