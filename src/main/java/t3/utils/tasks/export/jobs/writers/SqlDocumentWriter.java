package t3.utils.tasks.export.jobs.writers;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.bson.Document;

import t3.utils.document.DocumentTree;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.mongo.DocumentConverter;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.source.SchemaSourceType;
import t3.utils.sqlexport.sql.SqlDatabase;
import t3.utils.sqlexport.sql.SqlDialect;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Writes documents as SQL through a Mongo-to-SQL mapping (the options', or one of the first
 * document's fields): the tables (dropped first as the options say), one INSERT per row of each
 * document, then the foreign keys.
 */
public class SqlDocumentWriter implements DocumentWriter {

    private final String tableName;
    private final SqlOptions options;
    private SchemaMapping mapping;
    private SqlDatabase database;
    private final SqlRecordSession session = new SqlRecordSession();
    private Writer out;

    public SqlDocumentWriter(String tableName, SqlOptions options) {
        this.tableName = tableName;
        this.options = options;
    }

    @Override
    public void begin(Writer out) {
        this.out = out;
    }

    @Override
    public void write(Document doc) throws IOException {
        DocumentTree value = DocumentConverter.fromBson(doc);
        // Set up on the first document. A mapping not given in the options is sampled from that
        // document alone.
        if (mapping == null) {
            mapping = options.mapping != null ? options.mapping
                : new SchemaMapping(tableName, SchemaSourceType.sample(List.of(value)));
            // The options' drop mode replaces whatever a given mapping held.
            mapping.setDropTableMode(options.dropTableMode);
            database = new SqlDatabase(options.dialect == null ? new SqlDialect() : options.dialect, "DB");
            mapping.setDatabase(database);
            // Table creation, with drops as the mode says, goes out before any INSERT.
            out.write(database.createScript(mapping.getDropTableMode()));
        }
        mapping.extract(session, value);
        // The session hands over each row as a table and its values. It lives for the whole
        // export, so its warnings add up.
        for (Object[] row : session.takeRows()) {
            out.write(database.insert((SqlTable) row[0], (SqlRowValues) row[1]));
        }
    }

    @Override
    public void end() throws IOException {
        // Foreign keys come after every INSERT, so rows need not be written in reference order.
        // With no documents, nothing at all is written.
        if (database != null) {
            out.write(database.constraintScript());
        }
    }

    /** The warnings of the values that did not fit their columns. */
    public List<String> getWarnings() {
        return session.getLog().getWarnings();
    }
}
