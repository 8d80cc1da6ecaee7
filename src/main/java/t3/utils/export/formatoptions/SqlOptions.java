package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.sql.SqlDialect;

/**
 * How an SQL export is written: the dialect, and whether the table is dropped first.
 */
public class SqlOptions {

    public SqlDialect dialect = new SqlDialect();
    public DropTableMode dropTableMode = DropTableMode.NO_DROP;

    public Map toMap() {
        Map map = new HashMap();
        map.put("dropTableMode", dropTableMode.getDescription());
        return map;
    }

    public static SqlOptions fromMap(Map map) {
        SqlOptions options = new SqlOptions();
        options.dropTableMode = DropTableMode.fromDescription((String) map.get("dropTableMode"));
        return options;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SqlOptions && ((SqlOptions) o).dropTableMode == dropTableMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dropTableMode);
    }
}
