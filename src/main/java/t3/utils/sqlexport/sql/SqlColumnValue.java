package t3.utils.sqlexport.sql;

import t3.sqlnosql.tosql.SqlValue;

/**
 * A value for a column of a row.
 */
public class SqlColumnValue {

    private final SqlValue sqlValue;
    private final SqlColumn column;

    /**
     * Private: values are made through first or of.
     */
    private SqlColumnValue(SqlValue sqlValue, SqlColumn column) {
        this.sqlValue = sqlValue;
        this.column = column;
    }

    /** The first value of a generated key column: 1. */
    public static SqlColumnValue first(SqlColumn column) {
        // The 1 is typed with the column's SQL type; later keys are counted from here.
        return new SqlColumnValue(new SqlValue(column.getSqlType(), 1), column);
    }

    public static SqlColumnValue of(SqlValue sqlValue, SqlColumn column) {
        return new SqlColumnValue(sqlValue, column);
    }

    public SqlValue getSqlValue() {
        return sqlValue;
    }

    public SqlColumn getColumn() {
        return column;
    }
}
