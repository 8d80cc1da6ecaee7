package utils.jsonimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.utils.background.Operation;
import t3.utils.background.OperationStatus;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.ExportMenu;

/** A JSON file imported into a collection from the main window's entry. */
class ImportJsonTest {

    static MongoServer server;
    static AppController app;

    @BeforeAll
    static void start() throws Exception {
        server = MongoStandIn.start(0);
        app = new AppController(Display.getDefault());
        // Points the connection at the in-memory server's port before connecting.
        t3.utils.settings.SettingsStore.getInstance().set("mongo.port", String.valueOf(server.getLocalAddress().getPort()));
        app.connect();
        // The connection is set only after the connect completes, so the test waits for it.
        DumpRestoreTest.pump(() -> app.getConnection() != null);
    }

    @AfterAll
    static void stop() {
        app.getShell().dispose();
        // Connections are closed before the server goes away.
        ConnectionManager.getInstance().closeAll();
        server.shutdownNow();
    }

    @Test
    void importsDocumentsAndArrays(@TempDir Path dir) throws Exception {
        Path stream = dir.resolve("s.json");
        // Shell-style values (ObjectId, ISODate, NumberLong), one document per line.
        Files.writeString(stream, "{_id: ObjectId(\"5f1d7f0e8f1b2c3d4e5f6a7b\"), at: ISODate(\"2024-01-02T03:04:05Z\")}\n{_id: 2, n: NumberLong(7)}\n");
        Operation op = ExportMenu.importJson(app, stream.toString(), "imp.people");
        DumpRestoreTest.pump(op::isFinished);
        assertEquals(OperationStatus.DONE, op.getStatus(), op.getStatusText());
        Document first = app.getConnection().getMongoDatabase("imp").getCollection("people")
            .find(new Document("_id", new ObjectId("5f1d7f0e8f1b2c3d4e5f6a7b"))).first();
        // ISODate is stored as a BSON date, read back as java.util.Date.
        assertEquals(Date.from(java.time.Instant.parse("2024-01-02T03:04:05Z")), first.get("at"));

        Path array = dir.resolve("a.json");
        // An array of documents. _id 2 already exists, so it is skipped: 1 imported, and 2 + 1 = 3
        // in the collection.
        Files.writeString(array, "[ {_id: 2, n: 8}, {_id: 3} ]");
        op = ExportMenu.importJson(app, array.toString(), "imp.people");
        DumpRestoreTest.pump(op::isFinished);
        assertEquals("1 documents imported into imp.people, 1 skipped", op.getStatusText());
        assertEquals(3, app.getConnection().getMongoDatabase("imp").getCollection("people").countDocuments());

        Path bad = dir.resolve("bad.json");
        // The second document is broken. Position 11 counts from the file start: "{a: 1}\n" is 7
        // characters, and "{a: " is 4 more, giving 11 at the "}".
        Files.writeString(bad, "{a: 1}\n{a: }");
        op = ExportMenu.importJson(app, bad.toString(), "imp.bad");
        DumpRestoreTest.pump(op::isFinished);
        assertEquals(OperationStatus.ERROR, op.getStatus());
        assertTrue(op.getStatusText().startsWith("JSON parse error at position 11"), op.getStatusText());
        // The document before the error stays inserted; a failed import is not undone.
        assertEquals(1, app.getConnection().getMongoDatabase("imp").getCollection("bad").countDocuments());
    }
}
