package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.tosql.SqlType;

/**
 * A table of the SQL schema a mapping builds: its columns and primary key column.
 */
public class SqlTable {

    private final String name;
    private final List<SqlColumn> columns = new ArrayList<>();
    private SqlColumn primaryKeyColumn;

    /**
     * Package-private: tables are made by SqlDatabase.createTable, which keeps their names unique.
     */
    SqlTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SqlColumn> getColumns() {
        // A live list; adding to it directly skips the unique naming of createColumn.
        return columns;
    }

    /** Adds a column; a name already used gets a number appended. */
    public SqlColumn createColumn(String name, SqlType sqlType) {
        // With "id" taken, the next gets "id_2"; with that taken too, "id_3".
        String unique = name;
        for (int i = 2; findColumn(unique) != null; i++) {
            unique = name + "_" + i;
        }
        SqlColumn column = new SqlColumn(this, unique, sqlType);
        columns.add(column);
        return column;
    }

    public SqlColumn findColumn(String name) {
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    public SqlColumn getPrimaryKeyColumn() {
        return primaryKeyColumn;
    }

    /**
     * Not checked to be one of this table's columns; createScript writes only its name.
     */
    public void setPrimaryKeyColumn(SqlColumn primaryKeyColumn) {
        this.primaryKeyColumn = primaryKeyColumn;
    }
}
