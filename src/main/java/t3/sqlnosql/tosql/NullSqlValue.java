package t3.sqlnosql.tosql;

/**
 * SQL NULL of a column type.
 */
public class NullSqlValue extends SqlValue {

    public NullSqlValue(SqlType sqlType) {
        // The column type is kept so the NULL can still be bound and typed.
        super(sqlType, null);
    }
}
