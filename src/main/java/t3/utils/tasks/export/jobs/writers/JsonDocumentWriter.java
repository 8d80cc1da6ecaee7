/*
 * Serializes BSON documents to JSON text using driver JsonWriterSettings, which the constructor
 * builds once from the options. begin must run first because it stores the Writer that write and
 * end use. The first flag puts a separator before every document except the first.
 */
package t3.utils.tasks.export.jobs.writers;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.export.OutputFormat;
import t3.utils.export.formatoptions.JsonOptions;

/**
 * Writes documents as JSON: mongo shell syntax (ObjectId(...), ISODate(...)) or relaxed extended
 * JSON indented, or mongoexport's one line per document; as an array, with commas, or one after
 * another.
 */
public class JsonDocumentWriter implements DocumentWriter {

    private final JsonOptions options;
    private final JsonWriterSettings settings;
    private Writer out;
    private boolean first = true;

    public JsonDocumentWriter(JsonOptions options) {
        this.options = options;
        // Only the mongo shell format uses SHELL mode; both other formats use RELAXED.
        JsonWriterSettings.Builder b = JsonWriterSettings.builder()
            .outputMode(options.format == OutputFormat.JSON_MONGO_SHELL ? JsonMode.SHELL : JsonMode.RELAXED);
        // mongoexport output stays unindented, so each document takes one line.
        if (options.format != OutputFormat.JSON_MONGOEXPORT) {
            b.indent(true);
        }
        settings = b.build();
    }

    @Override
    public void begin(Writer out) throws IOException {
        this.out = out;
        if (options.exportAsArray) {
            out.write("[\n");
        }
    }

    @Override
    public void write(Document doc) throws IOException {
        // As an array, three documents give "[\n" d1 ",\n" d2 ",\n" d3 "\n]\n"; with neither array
        // nor commas, documents are split only by newlines.
        if (!first) {
            out.write(options.exportAsArray || options.commasBetweenDocuments ? ",\n" : "\n");
        }
        first = false;
        out.write(doc.toJson(settings));
    }

    @Override
    public void end() throws IOException {
        out.write(options.exportAsArray ? "\n]\n" : "\n");
    }
}
