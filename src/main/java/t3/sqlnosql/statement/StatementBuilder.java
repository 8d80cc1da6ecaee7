package t3.sqlnosql.statement;

import java.util.List;

import t3.sqlnosql.SqlNames;
import t3.sqlnosql.SqlStatement;

/**
 * Builds the statement of a query: the given SQL, or all rows of the target table when no SQL is
 * given.
 */
public class StatementBuilder {

    private String schema;
    private String table;

    /** The table read when no SQL is given. */
    public void useTarget(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    /**
     * The statement; columns names the columns of the table to read (empty: all), bindValues the
     * values of the SQL's placeholders, limit the most rows read (-1: all).
     */
    public SqlStatement build(String sql, List<String> columns, List<Object> bindValues, int limit) {
        String text = sql;
        // Null, empty or whitespace-only SQL reads the target table, so useTarget must have been
        // called first.
        if (text == null || text.isBlank()) {
            // Column names are quoted: columns a and b give SELECT "a", "b" FROM "s"."t".
            text = "SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns.stream().map(SqlNames::quote).toList()))
                + " FROM " + SqlNames.qualify(schema, table);
        }
        return new SqlStatement(text, bindValues, limit);
    }
}
