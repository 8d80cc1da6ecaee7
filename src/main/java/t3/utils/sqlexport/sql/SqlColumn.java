/*
 * Immutable column record tying a name and SQL type to its owning table; only this package,
 * through SqlTable.createColumn, can build one.
 */
package t3.utils.sqlexport.sql;

import t3.sqlnosql.tosql.SqlType;

/**
 * A column of an SQL table.
 */
public class SqlColumn {

    private final SqlTable table;
    private final String name;
    private final SqlType sqlType;

    /**
     * The name arrives already made unique within the table, e.g. a second "id" becomes "id_2".
     */
    SqlColumn(SqlTable table, String name, SqlType sqlType) {
        this.table = table;
        this.name = name;
        this.sqlType = sqlType;
    }

    public SqlTable getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public SqlType getSqlType() {
        return sqlType;
    }
}
