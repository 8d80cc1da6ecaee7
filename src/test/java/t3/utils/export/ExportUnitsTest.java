/*
 * Runs export units against an in-process MongoServer whose shop.orders collection holds three
 * documents, and checks the files or collections they produce. Units are started through
 * ExportRunner and followed through the operations they add to the AppController's manager,
 * pumping SWT events until all have finished. Other tests check the JSON, CSV and SQL writers
 * directly on a nested sample document. One more checks that each unit survives a toMap and
 * deserialize round trip. The server and the connection are set up once and shared by all tests.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.utils.background.Operation;
import t3.utils.background.OperationStatus;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.items.AggregateExportItem;
import t3.utils.export.items.QueryExportItem;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.CollectionTarget;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.CollectionUnit;
import t3.utils.export.unit.CsvUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonUnit;
import t3.utils.export.unit.MongoDumpUnit;
import t3.utils.export.unit.SqlUnit;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.query.model.CollectionQuery;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.tasks.export.jobs.writers.CsvDocumentWriter;
import t3.utils.tasks.export.jobs.writers.DocumentWriter;
import t3.utils.tasks.export.jobs.writers.JsonDocumentWriter;
import t3.utils.tasks.export.jobs.writers.SqlDocumentWriter;

/** The export units run from the main window's runner; the writers' rules; unit save/load. */
class ExportUnitsTest {

    static MongoServer server;
    static AppController app;
    static Connection con;

    /**
     * Sample with documents nested two levels deep, an array of mixed types, a date at the epoch,
     * a long, and a string holding a comma and quotes.
     */
    static final Document NESTED = new Document("_id", new ObjectId("5f1d7f0e8f1b2c3d4e5f6a7b"))
        .append("name", "a,\"b\"").append("at", new Date(0)).append("n", 5L)
        .append("addr", new Document("city", "Oslo").append("geo", new Document("lat", 1.5)))
        .append("tags", List.of("x", 2));

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server choose a port, which is read back for the connection settings.
        server = MongoStandIn.start(0);
        app = new AppController(Display.getDefault());
        con = ConnectionManager.getInstance().connect(
            new ConnectionSettings("t", "127.0.0.1", server.getLocalAddress().getPort()));
        // Orders get _id 0, 1 and 2 with qty 0, 10 and 20, so the filter qty >= 10 used below
        // selects two of them.
        for (int i = 0; i < 3; i++) {
            con.getMongoDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("qty", i * 10));
        }
    }

    @AfterAll
    static void stop() {
        app.getShell().dispose();
        ConnectionManager.getInstance().closeAll();
        server.shutdownNow();
    }

    /**
     * Like a plain event loop, but it asserts at the end, so hitting the 30-second limit fails the
     * test.
     */
    static void pump(BooleanSupplier until) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(until.getAsBoolean(), "timed out");
    }

    /**
     * Query source on shop.orders with filter qty >= 10 and sort qty descending, giving _id 2 and
     * then _id 1.
     */
    static CollectionSource orders() {
        return new CollectionSource(SourceType.QUERY, con.getId(), "shop", "orders",
            new Document("qty", new Document("$gte", 10)), new Document("qty", -1), null);
    }

    /** Runs the units and waits until their operations (the newest ones) are finished. */
    static List<Operation> run(List<ExportUnit> units) {
        // The manager lists the newest tasks first, so the operations this run added are the first
        // size minus before entries.
        int before = app.getOperations().getTasks().size();
        ExportRunner.run(units, "_");
        List<Operation> ops = new ArrayList<>();
        for (Object o : app.getOperations().getTasks().subList(0, app.getOperations().getTasks().size() - before)) {
            ops.add((Operation) o);
        }
        // The units run in the background, so events are pumped until every collected operation
        // has finished.
        pump(() -> ops.stream().allMatch(Operation::isFinished));
        return ops;
    }

    @Test
    void unitsRunFromTheRunner(@TempDir Path dir) throws Exception {
        JsonUnit json = new JsonUnit(orders(), new ExportTarget(new FileLocation(dir.resolve("o.json"))),
            OutputFormat.JSON_MONGOEXPORT, true, false);
        CsvUnit csv = new CsvUnit();
        csv.setSource(orders());
        csv.setTarget(new ExportTarget(new FileLocation(dir.resolve("o.csv"))));
        CollectionUnit copy = new CollectionUnit(orders(),
            new ExportTarget(new CollectionTarget(con.getId(), "shop", "copy")), DocumentInsertionMode.DROP_COLLECTION);
        MongoDumpUnit dump = new MongoDumpUnit();
        dump.setSource(orders());
        dump.setBsonLayout(OutputFormat.BSON_ARCHIVE);
        dump.setTarget(new ExportTarget(new FileLocation(dir.resolve("o.agz"))));
        // Points the mongo.tools.dir setting at stubs/bin so the dump unit runs the tools found
        // there.
        t3.utils.settings.SettingsStore.getInstance().set("mongo.tools.dir", new java.io.File("stubs/bin").getAbsolutePath());
        for (Operation op : run(List.of(json, csv, copy, dump))) {
            assertEquals(OperationStatus.DONE, op.getStatus(), op.getStatusText());
        }
        // In the source's descending qty order, the JSON unit writes a bracketed array with one
        // document per line, and the CSV unit writes a header row and then one row per document.
        assertEquals("[\n{\"_id\": 2, \"qty\": 20},\n{\"_id\": 1, \"qty\": 10}\n]\n", Files.readString(dir.resolve("o.json")));
        assertEquals("_id,qty\n2,20\n1,10\n", Files.readString(dir.resolve("o.csv")));
        assertEquals(2, con.getMongoDatabase("shop").getCollection("copy").countDocuments());
        assertTrue(Files.size(dir.resolve("o.agz")) > 0);

        // A database exported to JSON gives one file per collection in the folder.
        JsonUnit db = new JsonUnit(new t3.utils.export.source.MongoSource(SourceType.DATABASE, con.getId(), "shop"),
            new ExportTarget(new FileLocation(dir.resolve("db"))), OutputFormat.JSON_MONGOEXPORT, false, false);
        assertEquals(OperationStatus.DONE, run(List.of(db)).get(0).getStatus());
        assertTrue(Files.readString(dir.resolve("db/shop.orders.json")).startsWith("{\"_id\": 0, \"qty\": 0}\n"));
        assertTrue(Files.exists(dir.resolve("db/shop.copy.json")));

        // SQL stays behind the licence check: the refusal is shown and the unit fails.
        SqlUnit sql = new SqlUnit(orders(), new ExportTarget(new FileLocation(dir.resolve("o.sql"))), new SqlOptions());
        // Queued before the run so that, once events are pumped, any extra shell such as the
        // refusal dialog is closed and the run can finish.
        Display.getDefault().asyncExec(() -> {
            for (Shell s : Display.getDefault().getShells()) {
                if (s != app.getShell()) {
                    s.close();
                }
            }
        });
        Operation refused = run(List.of(sql)).get(0);
        assertEquals(OperationStatus.ERROR, refused.getStatus());
        assertTrue(!Files.exists(dir.resolve("o.sql")));
    }

    /** The _id values of the documents in a .bson file. */
    static List<Object> ids(Path bson) throws Exception {
        // A .bson file holds BSON documents back to back, each starting with its own little-endian
        // int32 length. The loop therefore jumps by that length and reads _id from each document
        // in place.
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(bson)).order(ByteOrder.LITTLE_ENDIAN);
        List<Object> ids = new ArrayList<>();
        for (int at = 0; at < buf.limit(); at += buf.getInt(at)) {
            ids.add(new RawBsonDocument(buf.array(), at, buf.getInt(at)).getInt32("_id").getValue());
        }
        return ids;
    }

    @Test
    void queryAndAggregateItemsExportWhatTheQuerySelects(@TempDir Path dir) throws Exception {
        // qty >= 10 matches _id 1 and 2; sorting descending gives 20 and then 10, skip 1 and limit
        // 1 leave qty 10, and the projection hides _id.
        CollectionQuery query = new CollectionQuery("shop", "orders");
        query.setFilter(new Document("qty", new Document("$gte", 10)));
        query.setProjection(new Document("_id", 0));
        query.setSort(new Document("qty", -1));
        query.setSkip(1);
        query.setLimit(1);
        ExportWizardState state = new ExportWizardState();
        state.exportedItems.add(new QueryExportItem(con.getId(), "shop", "orders", query));
        state.outputPath = dir.toString();
        state.jsonFormat = OutputFormat.JSON_MONGOEXPORT;
        run(state.createUnits());
        // The file holds what the result shows: projection, sort, skip and limit applied.
        assertEquals("{\"qty\": 10}\n", Files.readString(dir.resolve("orders.json")));

        // A dump of a limited find or of an aggregate takes its filter as the query file.
        t3.utils.settings.SettingsStore.getInstance().set("mongo.tools.dir", new java.io.File("stubs/bin").getAbsolutePath());
        // The same state is reused for a dump. Only the filter reaches the dump, so skip, limit
        // and projection are not applied and both matching documents, _id 1 and 2, are written.
        state.format = ExportFormat.MONGODUMP;
        state.gzip = false;
        state.outputPath = dir.resolve("find").toString();
        run(state.createUnits());
        assertEquals(List.of(1, 2), ids(dir.resolve("find/shop/orders.bson")));
        // The aggregate's match on qty < 10 selects only _id 0.
        state.exportedItems.set(0, new AggregateExportItem(con.getId(), "shop", "orders",
            new Document("qty", new Document("$lt", 10)), null));
        state.outputPath = dir.resolve("aggregate").toString();
        run(state.createUnits());
        assertEquals(List.of(0), ids(dir.resolve("aggregate/shop/orders.bson")));
    }

    /**
     * Drives a writer through begin, one write per document and end, into a string.
     */
    static String write(DocumentWriter w, Document... docs) throws Exception {
        java.io.StringWriter out = new java.io.StringWriter();
        w.begin(out);
        for (Document d : docs) {
            w.write(d);
        }
        w.end();
        return out.toString();
    }

    @Test
    void writersHandleNestedDocumentsArraysAndSpecialTypes() throws Exception {
        // The shell format wraps special types in shell constructors, and commasBetweenDocuments
        // puts a comma between consecutive documents.
        JsonOptions shell = new JsonOptions(OutputFormat.JSON_MONGO_SHELL);
        shell.commasBetweenDocuments = true;
        String s = write(new JsonDocumentWriter(shell), NESTED, new Document("b", 1));
        assertTrue(s.contains("ObjectId(\"5f1d7f0e8f1b2c3d4e5f6a7b\")") && s.contains("ISODate(\"1970-01-01T00:00:00.000Z\")")
            && s.contains("NumberLong(5)") && s.contains("},\n{"), s);
        String relaxed = write(new JsonDocumentWriter(new JsonOptions(OutputFormat.JSON_SIMPLE_MULTILINE)), NESTED);
        // The simple multiline format writes the ObjectId as a $oid object but the long as a plain
        // number.
        assertTrue(relaxed.contains("\"$oid\": \"5f1d7f0e8f1b2c3d4e5f6a7b\"") && relaxed.contains("\"n\": 5"), relaxed);

        // CSV flattens nested fields into dotted column names and writes the date as an ISO
        // instant. Values with commas or quotes are quoted, with inner quotes doubled. The array
        // becomes its JSON text inside quotes.
        assertEquals("_id,name,at,n,addr.city,addr.geo.lat,tags\n"
            + "5f1d7f0e8f1b2c3d4e5f6a7b,\"a,\"\"b\"\"\",1970-01-01T00:00:00Z,5,Oslo,1.5,\"[\"\"x\"\", 2]\"\n",
            write(new CsvDocumentWriter(new t3.utils.export.formatoptions.CsvOptions()), NESTED));

        SqlOptions drop = new SqlOptions();
        drop.dropTableMode = DropTableMode.DROP_CASCADE;
        // The table name stays one quoted identifier despite its colon and space. With
        // DROP_CASCADE, the table for the tags array is dropped before the main table. Nested
        // fields become underscore-joined columns, and the array does not appear among the main
        // table's columns.
        String sql = write(new SqlDocumentWriter("COLLECTION: people", drop), NESTED);
        assertTrue(sql.startsWith("DROP TABLE IF EXISTS \"COLLECTION: people_tags\" CASCADE;\n"
            + "DROP TABLE IF EXISTS \"COLLECTION: people\" CASCADE;\n"), sql);
        assertTrue(sql.contains("INSERT INTO \"COLLECTION: people\" (\"_id\", \"name\", \"at\", \"n\", \"addr_city\", "
            + "\"addr_geo_lat\") VALUES ('5f1d7f0e8f1b2c3d4e5f6a7b', 'a,\"b\"', '1970-01-01T00:00:00Z', 5, 'Oslo', 1.5);"), sql);
        // The tags table gets its own rows, each linked to the parent by its _id; here the element
        // 2 is stored as the text '2'.
        assertTrue(sql.contains("VALUES (2, '5f1d7f0e8f1b2c3d4e5f6a7b', '2');"), sql);
        // Default SqlOptions emit no DROP statements.
        assertTrue(!write(new SqlDocumentWriter("t", new SqlOptions()), NESTED).contains("DROP"));
    }

    @Test
    void unitsSaveAndLoad() {
        JsonUnit json = new JsonUnit(orders(), new ExportTarget(FileLocation.of("/tmp/a.json")),
            OutputFormat.JSON_SIMPLE_MULTILINE, false, true);
        MongoDumpUnit dump = new MongoDumpUnit();
        dump.setSource(orders());
        dump.setTarget(new ExportTarget(FileLocation.of("/tmp/dump")));
        SqlUnit sql = new SqlUnit();
        sql.setSource(orders());
        sql.setTarget(new ExportTarget(FileLocation.of("/tmp/a.sql")));
        sql.getSqlOptions().dropTableMode = DropTableMode.DROP;
        CollectionUnit copy = new CollectionUnit(orders(),
            new ExportTarget(new CollectionTarget(con.getId(), "shop", "c")), DocumentInsertionMode.SKIP_EXISTING);
        for (ExportUnit unit : List.of(json, dump, sql, copy)) {
            // Each unit type, set up with non-default choices, must equal the unit rebuilt from
            // its map.
            Map map = unit.toMap();
            assertEquals(unit, ExportUnit.deserialize(map));
        }
    }
}
