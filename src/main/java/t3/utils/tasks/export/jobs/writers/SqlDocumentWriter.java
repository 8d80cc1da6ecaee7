package t3.utils.tasks.export.jobs.writers;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.sql.SqlDialect;

/**
 * Writes documents as SQL: the table (dropped first if the options say so) with one column per
 * field of the first document, embedded documents flattened into name_sub columns, then one
 * INSERT per document; arrays and other values go in as text.
 */
public class SqlDocumentWriter implements DocumentWriter {

    private final String tableName;
    private final SqlOptions options;
    private final SqlDialect dialect;
    private Map<String, String> columns;
    private Writer out;

    public SqlDocumentWriter(String tableName, SqlOptions options) {
        this.tableName = tableName;
        this.options = options;
        this.dialect = options.dialect == null ? new SqlDialect() : options.dialect;
    }

    @Override
    public void begin(Writer out) {
        this.out = out;
    }

    @Override
    public void write(Document doc) throws IOException {
        Map<String, Object> row = new LinkedHashMap<>();
        flatten(doc, "", row);
        if (columns == null) {
            columns = new LinkedHashMap<>();
            row.forEach((k, v) -> columns.put(k, dialect.typeOf(v)));
            String table = dialect.quote(tableName);
            if (options.dropTableMode != null && options.dropTableMode != DropTableMode.NO_DROP) {
                out.write("DROP TABLE IF EXISTS " + table
                    + (options.dropTableMode == DropTableMode.DROP_CASCADE ? " CASCADE" : "") + ";\n");
            }
            List<String> defs = new ArrayList<>();
            columns.forEach((k, t) -> defs.add("  " + dialect.quote(k) + " " + t));
            out.write("CREATE TABLE " + table + " (\n" + String.join(",\n", defs) + "\n);\n");
        }
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (String column : columns.keySet()) {
            names.add(dialect.quote(column));
            values.add(dialect.literal(row.get(column)));
        }
        out.write("INSERT INTO " + dialect.quote(tableName) + " (" + String.join(", ", names) + ") VALUES ("
            + String.join(", ", values) + ");\n");
    }

    private static void flatten(Map<String, Object> doc, String prefix, Map<String, Object> row) {
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            if (e.getValue() instanceof Map) {
                flatten((Map<String, Object>) e.getValue(), prefix + e.getKey() + "_", row);
            } else {
                row.put(prefix + e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public void end() {
    }
}
