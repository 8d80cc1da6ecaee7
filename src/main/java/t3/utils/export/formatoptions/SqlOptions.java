package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.sql.SqlDialect;

/**
 * How an SQL export is written: the dialect, whether the tables are dropped first, and the
 * Mongo-to-SQL mapping.
 */
public class SqlOptions {

    public SqlDialect dialect = new SqlDialect();
    public DropTableMode dropTableMode = DropTableMode.NO_DROP;
    /** The Mongo-to-SQL mapping; null maps the fields of the first document. */
    public SchemaMapping mapping;

    /**
     * The dialect is not saved, so a map read back gets a new default SqlDialect.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("dropTableMode", dropTableMode.getDescription());
        if (mapping != null) {
            map.put("mapping", mapping.toMap());
        }
        return map;
    }

    public static SqlOptions fromMap(Map map) {
        SqlOptions options = new SqlOptions();
        options.dropTableMode = DropTableMode.fromDescription((String) map.get("dropTableMode"));
        // A missing or null "mapping" leaves mapping null, which maps the fields of the first
        // document.
        if (map.get("mapping") != null) {
            options.mapping = SchemaMapping.fromMap((Map) map.get("mapping"));
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Only the drop mode is compared, so options that differ in dialect or mapping compare
        // equal.
        return o instanceof SqlOptions && ((SqlOptions) o).dropTableMode == dropTableMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dropTableMode);
    }
}
