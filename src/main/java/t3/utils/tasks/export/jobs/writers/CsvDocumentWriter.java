/*
 * Writes documents as CSV rows. The columns are fixed by the first written document: the
 * configured field list, or else every field path of that document. An optional header row is
 * written once, before that document. Each later document is read along the same paths, so fields
 * it lacks become empty cells and fields it adds are dropped.
 */
package t3.utils.tasks.export.jobs.writers;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV: one column per field path (embedded documents are followed with dotted
 * paths, arrays are written as JSON), values quoted where needed.
 */
public class CsvDocumentWriter implements DocumentWriter {

    /**
     * Relaxed JSON mode is used for the arrays and embedded documents written into a cell.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final CsvOptions options;
    private List<String> fields;
    private Writer out;

    public CsvDocumentWriter(CsvOptions options) {
        this.options = options;
    }

    @Override
    public void begin(Writer out) {
        this.out = out;
    }

    @Override
    public void write(Document doc) throws IOException {
        if (fields == null) {
            // Chosen only once, so the first document decides the columns for the whole file.
            fields = options.fields.isEmpty() ? paths(doc, "") : options.fields;
            if (options.header) {
                line(new ArrayList<>(fields));
            }
        }
        List<Object> values = new ArrayList<>();
        for (String field : fields) {
            Object value = doc;
            // Each dotted path is followed through nested maps. For "a.b", {a:{b:1}} gives 1.
            // {a:5} gives null, because 5 is not a map, and null is written as an empty cell.
            for (String key : field.split("\\.")) {
                value = value instanceof Map ? ((Map) value).get(key) : null;
            }
            values.add(value);
        }
        line(values);
    }

    @Override
    public void end() {
    }

    /** The field paths of a document, embedded documents followed. */
    public static List<String> paths(Map<String, Object> doc, String prefix) {
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            // Empty embedded documents are not followed but kept as one column. {a:{b:1,c:2},
            // d:{}, e:3} gives a.b, a.c, d, e.
            if (e.getValue() instanceof Map && !((Map) e.getValue()).isEmpty()) {
                paths.addAll(paths((Map<String, Object>) e.getValue(), prefix + e.getKey() + "."));
            } else {
                paths.add(prefix + e.getKey());
            }
        }
        return paths;
    }

    private void line(List<Object> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(options.delimiter);
            }
            sb.append(cell(values.get(i)));
        }
        out.write(sb.append("\n").toString());
    }

    private String cell(Object value) {
        String text;
        if (value == null) {
            return "";
        } else if (value instanceof Date) {
            text = ((Date) value).toInstant().toString();
        } else if (value instanceof Map || value instanceof List) {
            // The value is wrapped under the key "v", so the first colon is the one after that
            // key. Cutting from there and dropping the closing brace leaves the value's JSON:
            // [1,2] comes out as [1, 2].
            String json = new Document("v", value).toJson(JSON);
            text = json.substring(json.indexOf(':') + 1, json.length() - 1).trim();
        } else {
            text = value.toString();
        }
        // A cell is quoted if it holds the delimiter, a quote or a line break, and quotes inside
        // it are doubled: a"b becomes "a""b".
        if (text.contains(options.delimiter) || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
