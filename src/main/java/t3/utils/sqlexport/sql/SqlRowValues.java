/*
 * Ordered column values for one INSERT; of and with always build new lists, so combining parts
 * with with leaves both inputs unchanged.
 */
package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column values of (part of) a row.
 */
public class SqlRowValues {

    private final List<SqlColumnValue> values;

    private SqlRowValues(List<SqlColumnValue> values) {
        this.values = values;
    }

    public static SqlRowValues empty() {
        return new SqlRowValues(new ArrayList<>());
    }

    public static SqlRowValues of(SqlColumnValue... values) {
        return new SqlRowValues(new ArrayList<>(Arrays.asList(values)));
    }

    /** These values followed by the other's. */
    public SqlRowValues with(SqlRowValues other) {
        // Copying first keeps this list untouched; the result is this row's values followed by the
        // other's.
        List<SqlColumnValue> all = new ArrayList<>(values);
        all.addAll(other.values);
        return new SqlRowValues(all);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SqlColumnValue> getValues() {
        return values;
    }
}
