package t3.utils.sqlexport.mongomappings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.FieldNode;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * The state of extracting documents into SQL rows: the rows in insert order (a parent's row
 * before its children's), the last key issued per table, and the warnings with the field path.
 */
public class SqlRecordSession {

    /** The warnings of a session. */
    public class Log {
        private final List<String> warnings = new ArrayList<>();

        public void warn(String message) {
            // Prefixed by the current path joined with ".", e.g. "address.city: message"; an empty
            // path gives ": message".
            warnings.add(String.join(".", path) + ": " + message);
        }

        public List<String> getWarnings() {
            return warnings;
        }
    }

    private final Deque<String> path = new ArrayDeque<>();
    /**
     * One key per table, overwritten by each row.
     */
    private final Map<SqlTable, SqlColumnValue> lastValues = new HashMap<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final Log log = new Log();

    public void enter(FieldMapping mapping, FieldNode value) {
        // Must be paired with leave; the value is not used.
        path.addLast(mapping.getColumn().getName());
    }

    public void leave() {
        // A leave without enter throws NoSuchElementException.
        path.removeLast();
    }

    public Log getLog() {
        return log;
    }

    public SqlColumnValue getLastValue(SqlTable table) {
        return lastValues.get(table);
    }

    public void setLastValue(SqlTable table, SqlColumnValue value) {
        lastValues.put(table, value);
    }

    /** Reserves the place of a row to be filled once its values are known. */
    public int reserveRow() {
        // The null placeholder keeps the parent's place ahead of the rows added while its values
        // are extracted; an unfilled slot stays null.
        rows.add(null);
        return rows.size() - 1;
    }

    public void fillRow(int slot, SqlTable table, SqlRowValues row) {
        rows.set(slot, new Object[] { table, row });
    }

    /** The rows (table, values) extracted so far, and forgets them. */
    public List<Object[]> takeRows() {
        // Slots reserved earlier are invalid afterwards; last keys and warnings are kept.
        List<Object[]> taken = new ArrayList<>(rows);
        rows.clear();
        return taken;
    }
}
