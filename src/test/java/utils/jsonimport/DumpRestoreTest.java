package utils.jsonimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.docsview.Severity;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.tools.ToolOutputHandler;
import t3.tools.ToolOutputParser;
import t3.utils.background.Operation;
import t3.utils.background.OperationStatus;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.formatoptions.DumpOptions;
import t3.utils.settings.SettingsStore;
import utils.jsonimport.dump.BsonExporter;

/** The BSON dump through mongodump, mongorestore's output, and the output-line rules. */
class DumpRestoreTest {

    static MongoServer server;
    static MongoServer target;
    static AppController app;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start(0);
        target = MongoStandIn.start(0);
        // The tools directory points at stubs/bin, so the dump and restore commands run the
        // programs found there.
        SettingsStore.getInstance().set("mongo.tools.dir", new File("stubs/bin").getAbsolutePath());
        app = new AppController(Display.getDefault());
        // Seeds three orders and one user in the shop database of the source server only.
        try (MongoClient c = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            for (int i = 0; i < 3; i++) {
                c.getDatabase("shop").getCollection("orders").insertOne(new Document("n", i).append("tags", List.of("a", i)));
            }
            c.getDatabase("shop").getCollection("users").insertOne(new Document("name", "ann"));
        }
    }

    @AfterAll
    static void stop() {
        app.getShell().dispose();
        server.shutdownNow();
        target.shutdownNow();
    }

    /**
     * Dispatches events for up to 30 seconds and then fails the test if the condition still does
     * not hold.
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

    static ConnectionSettings settings(MongoServer s) {
        return new ConnectionSettings("t", "127.0.0.1", s.getLocalAddress().getPort());
    }

    @Test
    void dumpsOneDatabaseThenRestoresIt(@TempDir Path dir) {
        ToolContext context = ToolContext.forConnection(settings(server));
        // The options select the shop database, the output directory and gzip compression; the
        // gzip flag takes no value.
        ToolCommand source = new ToolCommand(null)
            .add(context.createOption(ToolFlag.DB, "shop"))
            .add(context.createOption(ToolFlag.OUT, dir.toString()))
            .add(context.createOption(ToolFlag.GZIP, null));
        Operation root = app.getOperations().createTask(null, null, null, "Dump", 0x20000);
        List<Throwable> errors = new ArrayList<>();
        // Failures are only collected here, so the pump below also stops as soon as the first
        // error arrives.
        new BsonExporter(context, settings(server), new DumpOptions(source)).export(root, e -> errors.add((Throwable) e));
        pump(() -> root.isFinished() || !errors.isEmpty());
        assertEquals(OperationStatus.DONE, root.getStatus(), String.valueOf(errors));
        // With gzip, each collection is written as <collection>.bson.gz in a folder named after
        // its database.
        assertTrue(Files.exists(dir.resolve("shop/orders.bson.gz")));
        assertTrue(Files.exists(dir.resolve("shop/users.bson.gz")));

        // The command targets the second server and reads the gzipped dump back from the same
        // directory.
        ToolCommand restore = new ToolContext("mongorestore").createCommand(settings(target))
            .add(context.createOption(ToolFlag.GZIP, null))
            .add(context.createOption(ToolFlag.DIR, dir.toString()));
        Operation parent = app.getOperations().createTask(null, null, null, "Restore", 0x20000);
        Map<String, Operation> ops = new HashMap<>();
        for (String c : List.of("orders", "users")) {
            // Each collection gets a sub-operation under a key built by operationKey, which lets
            // the parser route that collection's output to it.
            ops.put(ToolOutputTracker.operationKey("shop", c),
                app.getOperations().createSubTask(parent, null, null, null, c, 0x20000));
        }
        ImportOutputParser parser = new ImportOutputParser(restore, parent, ops);
        // The parser runs on its own thread while this thread keeps pumping the display.
        new Thread(parser).start();
        pump(parent::isFinished);
        assertEquals(OperationStatus.DONE, parent.getStatus());
        // One processed item per restored collection, so two.
        assertEquals(2, parser.processedCount.get());
        try (MongoClient c = MongoClients.create("mongodb://127.0.0.1:" + target.getLocalAddress().getPort())) {
            assertEquals(3, c.getDatabase("shop").getCollection("orders").countDocuments());
        }
    }

    @Test
    void readsToolOutputLines() {
        List<String> seen = new ArrayList<>();
        ToolOutputHandler h = new ToolOutputHandler() {
            public void onCollectionMessage(String db, String col, String msg, Severity s) { seen.add("msg " + db + "|" + col); }
            public void onMessage(String msg, Severity s) { seen.add("all " + msg); }
            public void onProgress(String db, String col, long done, long total) { seen.add("progress " + db + "|" + col + " " + done + "/" + total); }
            public void onError(String msg) { seen.add("error " + msg); }
            public void onCollectionDone(String db, String col, String msg, long total) { seen.add("done " + db + "|" + col + " " + total); }
            public void onLog(String msg, Severity s) { seen.add("log " + msg); }
        };
        // A line may carry a leading timestamp and a tab before the tool message.
        for (String line : List.of(
            "2024-05-01T10:00:00.000+0000\twriting shop.a.b to /tmp/shop/a.b.bson",
            "2024-05-01T10:00:00.000+0000\t[####....]  shop.a.b  2/8  (25.0%)",
            "[########]  shop.users  1.5KB/3.0KB  (50.0%)",
            "[........]  shop.users  512B",
            "done dumping shop.a.b (8 documents)",
            "finished restoring shop.users (1 document, 0 failures)",
            "dumping users and roles for shop",
            "Failed: error connecting to host",
            "4 document(s) restored successfully. 0 document(s) failed to restore.",
            "preparing collections to restore from")) {
            ToolOutputParser.parse(line, h);
        }
        // Writing lines become collection messages that keep the dotted collection a.b. Sizes
        // convert at 1024, so 1.5KB/3.0KB gives 1536/3072, and a lone 512B gives a total of 0.
        // Users and roles give a done call for $users. The "Failed:" prefix is dropped from
        // errors, the summary goes to onMessage, and unmatched lines go to onLog.
        assertEquals(List.of("msg shop|a.b", "progress shop|a.b 2/8", "progress shop|users 1536/3072",
            "progress shop|users 512/0", "done shop|a.b 8", "done shop|users 1", "done shop|$users 0",
            "error error connecting to host",
            "all 4 document(s) restored successfully. 0 document(s) failed to restore.",
            "log preparing collections to restore from"), seen);
    }
}
