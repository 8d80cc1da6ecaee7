package t3.utils.resultset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.sqlnosql.SqlContext;
import t3.sqlnosql.config.ConnectionConfig;
import t3.utils.background.Operation;
import t3.utils.background.OperationStatus;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionProvider;
import t3.utils.document.DocumentException;
import t3.utils.export.ExportMenu;
import t3.utils.export.ImportSource;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.jsonimport.ImportException;

/** Documents from a JSON text, a list, and an SQL query (PostgreSQL started by .ci/run). */
class DocumentSourcesTest {

    static final ConnectionConfig PG = new ConnectionConfig("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");

    /**
     * Calls execute with a no-op callback before asking for the cursor, takes the Document from
     * the second part of each pair, and closes the source after the last one.
     */
    static List<Document> read(DocumentSource source) throws Exception {
        List<Document> docs = new ArrayList<>();
        source.execute(s -> { });
        DocumentCursor cursor = source.createCursor();
        while (cursor.hasNext()) {
            Pair next = cursor.next();
            docs.add((Document) next.getSecond());
        }
        source.close();
        return docs;
    }

    static ImportSource text(String s) {
        return new ImportSource() {
            public Reader openStream() { return new StringReader(s); }
            // size reports the number of characters of the text.
            public long size() { return s.length(); }
        };
    }

    @Test
    void jsonSourceReadsAcrossChunksAndReportsErrors() throws Exception {
        StringBuilder sb = new StringBuilder("[");
        // 2000 small documents with strings of 0 to 89 characters, then one 200,000-character
        // string, so records and values cross chunk boundaries.
        for (int i = 0; i < 2000; i++) {
            sb.append("{i: ").append(i).append(", s: '").append("z".repeat(i % 90)).append("'},\n");
        }
        sb.append("{big: \"").append("b".repeat(200_000)).append("\"}]");
        List<Document> docs = read(new JsonDocumentSource(text(sb.toString())));
        // 2000 generated documents plus the large one.
        assertEquals(2001, docs.size());
        assertEquals(1999, docs.get(1999).get("i"));
        assertEquals(200_000, docs.get(2000).getString("big").length());

        ImportException e = assertThrows(ImportException.class, () -> read(new JsonDocumentSource(text("{a: 1}\n{a: 2 b: 3}"))));
        // Position 13 is the "b" in the second document, where a comma was expected; positions
        // count from 0 over the whole text.
        assertTrue(e.getMessage().startsWith("JSON parse error at position 13:"), e.getMessage());
    }

    @Test
    void listSourceGivesItsDocuments() throws Exception {
        // The documents go through fromBson and come back equal after reading, nested ones
        // included.
        List<Document> docs = read(new ListDocumentSource(List.of(DocumentConverter.fromBson(new Document("a", 1)),
            DocumentConverter.fromBson(new Document("b", new Document("c", 2))))));
        assertEquals(List.of(new Document("a", 1), new Document("b", new Document("c", 2))), docs);
    }

    @Test
    void sqlQueryImportsIntoACollection() throws Exception {
        try (Connection c = DriverManager.getConnection(PG.getUrl(), PG.getUser(), PG.getPassword());
             Statement st = c.createStatement()) {
            // The table is dropped and made again so each run starts from the same two rows; bob's
            // row is NULL apart from id and name.
            st.execute("DROP TABLE IF EXISTS e6_people");
            st.execute("CREATE TABLE e6_people (id INT, name TEXT, price NUMERIC(6,2), born TIMESTAMP, tags TEXT[])");
            st.execute("INSERT INTO e6_people VALUES (1, 'ann', 1.50, '2000-01-02 03:04:05', '{a,b}'), (2, 'bob', NULL, NULL, NULL)");
        }
        SqlQuerySource source = new SqlQuerySource(new ConnectionProvider(PG), null, null,
            "SELECT * FROM e6_people WHERE id >= ? ORDER BY id", List.of(1), new SqlContext(ZoneId.of("UTC")));
        List<Document> docs = read(source);
        // NUMERIC becomes Decimal128 keeping its two decimals, TIMESTAMP a Date for that time in
        // UTC, and TEXT[] a list of strings.
        assertEquals(new Document("id", 1).append("name", "ann").append("price", new Decimal128(new java.math.BigDecimal("1.50")))
            .append("born", Date.from(java.time.Instant.parse("2000-01-02T03:04:05Z"))).append("tags", List.of("a", "b")), docs.get(0));
        assertEquals(2, docs.size());
        // A parameter of a type the source cannot bind fails with DocumentException when the query
        // is executed.
        assertThrows(DocumentException.class, () -> new SqlQuerySource(new ConnectionProvider(PG), null, null, "SELECT 1",
            List.of(new Object()), new SqlContext(ZoneId.of("UTC"))).execute(s -> { }));

        MongoServer server = MongoStandIn.start(0);
        AppController app = new AppController(Display.getDefault());
        try {
            t3.utils.settings.SettingsStore.getInstance().set("mongo.port", String.valueOf(server.getLocalAddress().getPort()));
            app.connect();
            // Connecting completes asynchronously, so the event loop runs until the connection
            // exists.
            pump(() -> app.getConnection() != null);
            // The target "sql.people" names database sql and collection people.
            Operation op = ExportMenu.importSql(app, PG, "SELECT id, name FROM e6_people", "sql.people");
            pump(op::isFinished);
            assertEquals(OperationStatus.DONE, op.getStatus(), op.getStatusText());
            assertEquals(2, app.getConnection().getMongoDatabase("sql").getCollection("people").countDocuments());
        } finally {
            // Cleanup runs whether or not the import succeeded.
            app.getShell().dispose();
            ConnectionManager.getInstance().closeAll();
            server.shutdownNow();
        }
    }

    /**
     * Spins the SWT event loop, sleeping when there is nothing to dispatch, until the condition
     * holds or 30 seconds pass, then fails with "timed out" if it still does not hold.
     */
    static void pump(java.util.function.BooleanSupplier until) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(until.getAsBoolean(), "timed out");
    }
}
