package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.utils.sqlexport.mongomappings.DropTableMode;

/**
 * The SQL schema a mapping builds: tables and foreign keys, written as SQL in a dialect. Table and
 * constraint names given in advance (predefined) are kept for the mapping's save and load.
 */
public class SqlDatabase {

    private final SqlDialect dialect;
    private final String name;
    /**
     * Insertion order is kept, so CREATE TABLE statements come out in the order the tables were
     * made.
     */
    private final Map<String, SqlTable> tables = new LinkedHashMap<>();
    /**
     * Each entry is {referring column, referenced column}.
     */
    private final List<SqlColumn[]> foreignKeys = new ArrayList<>();
    /**
     * Held only for the mapping's save and load; the scripts here do not read them.
     */
    private Set<String> predefinedTableNames = new HashSet<>();
    private Set<String> predefinedConstraintNames = new HashSet<>();

    public SqlDatabase(SqlDialect dialect, String name) {
        this.dialect = dialect;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a table; a name already used gets a number appended. */
    public SqlTable createTable(String name) {
        // Names are compared exactly: with "orders" taken, the next gets "orders_2", then
        // "orders_3".
        String unique = name;
        for (int i = 2; tables.containsKey(unique); i++) {
            unique = name + "_" + i;
        }
        SqlTable table = new SqlTable(unique);
        tables.put(unique, table);
        return table;
    }

    public List<SqlTable> getTables() {
        // A copy: adding to or removing from it does not change the database.
        return new ArrayList<>(tables.values());
    }

    /**
     * Foreign keys are kept; clearConstraints removes them.
     */
    public void clearTables() {
        tables.clear();
    }

    /** A foreign key from a column to the (key) column it refers to. */
    public void addForeignKey(SqlColumn column, SqlColumn referenced) {
        foreignKeys.add(new SqlColumn[] { column, referenced });
    }

    public void clearConstraints() {
        foreignKeys.clear();
    }

    public Set<String> getPredefinedTableNames() {
        return predefinedTableNames;
    }

    public void setPredefinedTableNames(Collection<String> names) {
        // Null gives an empty set; otherwise the set is a copy, so later changes to the collection
        // are not seen.
        predefinedTableNames = names == null ? new HashSet<>() : new HashSet<>(names);
    }

    public Set<String> getPredefinedConstraintNames() {
        return predefinedConstraintNames;
    }

    public void setPredefinedConstraintNames(Collection<String> names) {
        predefinedConstraintNames = names == null ? new HashSet<>() : new HashSet<>(names);
    }

    /** DROP (as the mode says, referring tables first) and CREATE TABLE statements of all tables. */
    public String createScript(DropTableMode dropMode) {
        StringBuilder sb = new StringBuilder();
        // Each table comes after the tables that refer to it, so a DROP never meets a table that
        // still references it.
        List<SqlTable> dropOrder = new ArrayList<>();
        tables.values().forEach(t -> addDropOrder(t, dropOrder));
        for (SqlTable t : dropOrder) {
            // With null or NO_DROP no DROP statement is written; the order is still built.
            if (dropMode != null && dropMode != DropTableMode.NO_DROP) {
                sb.append("DROP TABLE IF EXISTS ").append(dialect.quote(t.getName()))
                    .append(dropMode == DropTableMode.DROP_CASCADE ? " CASCADE" : "").append(";\n");
            }
        }
        // No foreign keys here: they come from constraintScript after the rows, so tables and rows
        // may go in any order.
        for (SqlTable t : tables.values()) {
            List<String> defs = t.getColumns().stream()
                .map(c -> "  " + dialect.quote(c.getName()) + " " + c.getSqlType().getSqlName()).collect(Collectors.toList());
            // A table without a key column gets no PRIMARY KEY clause.
            if (t.getPrimaryKeyColumn() != null) {
                defs.add("  PRIMARY KEY (" + dialect.quote(t.getPrimaryKeyColumn().getName()) + ")");
            }
            sb.append("CREATE TABLE ").append(dialect.quote(t.getName())).append(" (\n")
                .append(String.join(",\n", defs)).append("\n);\n");
        }
        return sb.toString();
    }

    /** Adds the tables whose foreign keys refer to the table (theirs first), then the table itself. */
    private void addDropOrder(SqlTable table, List<SqlTable> order) {
        // Self-references are skipped, so a table that refers to itself does not recurse; tables
        // already placed are skipped too.
        foreignKeys.stream().filter(fk -> fk[1].getTable() == table && fk[0].getTable() != table && !order.contains(fk[0].getTable()))
            .forEach(fk -> addDropOrder(fk[0].getTable(), order));
        if (!order.contains(table)) {
            order.add(table);
        }
    }

    /** An INSERT of a row. */
    public String insert(SqlTable table, SqlRowValues row) {
        // Columns are listed in the row's value order, which need not be the table's column order.
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (SqlColumnValue v : row.getValues()) {
            names.add(dialect.quote(v.getColumn().getName()));
            values.add(dialect.literal(v.getSqlValue().getValue()));
        }
        return "INSERT INTO " + dialect.quote(table.getName()) + " (" + String.join(", ", names) + ") VALUES ("
            + String.join(", ", values) + ");\n";
    }

    /** The foreign keys as ALTER TABLE statements (added after the rows). */
    public String constraintScript() {
        // Statements are written in the order the keys were added.
        StringBuilder sb = new StringBuilder();
        for (SqlColumn[] fk : foreignKeys) {
            sb.append("ALTER TABLE ").append(dialect.quote(fk[0].getTable().getName())).append(" ADD FOREIGN KEY (")
                .append(dialect.quote(fk[0].getName())).append(") REFERENCES ").append(dialect.quote(fk[1].getTable().getName()))
                .append(" (").append(dialect.quote(fk[1].getName())).append(");\n");
        }
        return sb.toString();
    }
}
