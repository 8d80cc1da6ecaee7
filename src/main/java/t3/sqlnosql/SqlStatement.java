package t3.sqlnosql;

import java.util.List;

/**
 * An SQL query with its bind values (for the ? placeholders, in order) and a row limit (-1: none).
 */
public class SqlStatement {

    private final String sql;
    private final List<Object> bindValues;
    /**
     * A limit above 0 caps the rows read; 0 and -1 read every row.
     */
    private final int limit;

    public SqlStatement(String sql, List<Object> bindValues, int limit) {
        this.sql = sql;
        this.bindValues = bindValues;
        this.limit = limit;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getBindValues() {
        return bindValues;
    }

    public int getLimit() {
        return limit;
    }
}
