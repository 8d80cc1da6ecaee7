package t3.utils.mongo.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.ShellEnvEntry;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.connman.ProgressReporter;
import t3.utils.launch.ShellManager;
import t3.dataman.mongodb.shell.assist.CompletionProvider;
import t3.dataman.mongodb.shell.assist.MongoConnector;
import t3.utils.shell.cache.ShellSchemaCache;
import t3.utils.shell.session.api.ShellConnection;
import t3.utils.shell.session.api.ShellProtocol;

/** The mongo shell (mongosh) starts, connects to the stand-in and answers framed requests. */
class MongoShellImplTest {
    /**
     * Started on port 0 in setup; the real port is read back from its local address when
     * connecting.
     */
    static MongoServer server;
    static Connection connection;
    static MongoShellImpl shell;
    /**
     * Each finished startup step as "name=success", filled by the progress reporter passed to
     * start and checked by the first test.
     */
    static final List<String> steps = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption here skips every test in the class instead of failing it, and the
        // fields stay null, which stop relies on.
        assumeTrue(Files.isExecutable(Path.of("node_modules/.bin/mongosh")), "mongosh not installed (npm install mongosh)");
        server = MongoStandIn.start(0);
        connection = ConnectionManager.getInstance().connect(
                new ConnectionSettings("shell", "127.0.0.1", server.getLocalAddress().getPort()));
        shell = new MongoShellImpl(connection, "test", () -> { }, ShellManager.getInstance().getProcessFactory(connection.getSettings()), null);
        shell.start(new ProgressReporter() {
            @Override
            public void beginStep(String step) {
            }

            @Override
            public void endStep(String step, boolean success, boolean fatal) {
                // Only the end of a step is recorded, since only its outcome is asserted.
                steps.add(step + "=" + success);
            }
        });
    }

    @AfterAll
    static void stop() {
        // shell is null when setup was skipped or failed before it was built, and then nothing is
        // torn down.
        if (shell != null) {
            shell.stop();
            connection.close();
            server.shutdownNow();
        }
    }

    @Test
    void startsConnectsAndRunsCommands() {
        // The step text carries the connection name "shell" given in setup.
        assertTrue(steps.contains("Connecting shell to \"shell\"=true"), steps.toString());
        ShellStatus status = shell.getStatus();
        assertTrue(status.isOk());
        assertEquals("test", status.getDatabase());
        assertEquals("5.0.0", status.getVersion());

        ShellOutput inserted = shell.execute("db.people.insertMany([{name: 'ann', age: 31}, {name: 'bob', age: 42}])");
        assertTrue(inserted.getText().contains("acknowledged: true"), inserted.getText());
        ShellOutput count = shell.execute("db.people.countDocuments({age: {$gt: 35}})");
        // Of the two documents just inserted only bob (age 42) is over 35, so the count is 1.
        assertEquals("1", count.getText().trim());

        ShellOutput use = shell.execute("use other");
        assertTrue(use.getText().contains("switched to db other"));
        // The status that comes with each output reflects the database after the command ran.
        assertEquals("other", use.getStatus().getDatabase());
        // Restores the database the other tests expect, since they share this shell.
        shell.execute("use test");
    }

    @Test
    void errorsAreOutputAndEnvIsCaptured() {
        ShellOutput error = shell.execute("nosuchfunction()");
        // An unknown function gives an output whose result is marked unsuccessful, not an
        // exception from execute.
        assertFalse(error.getResult().isSuccess());
        // the shell keeps running after an error: the next request still gets its own output
        assertEquals("3", shell.execute("1 + 2").getText().trim());
        // a statement over several lines: the shell's continuation prompts are not part of the output
        assertEquals("3", shell.execute("[\n  1,\n  2,\n  3\n].length").getText().trim());

        shell.execute("var limits = {max: 5}");
        // The environment maps "" to the top-level names and each variable's name to its members,
        // so "limits" maps to an entry list starting with "max".
        Map env = shell.getEnvironment();
        List<String> names = new ArrayList<>();
        for (Object entry : (List) env.get("")) {
            names.add(((ShellEnvEntry) entry).getName());
        }
        assertTrue(names.contains("limits"), names.toString());
        // Names beginning "t3_" are kept out of the environment the shell reports.
        assertFalse(names.stream().anyMatch(n -> n.startsWith("t3_")), names.toString());
        assertEquals("max", ((ShellEnvEntry) ((List) env.get("limits")).get(0)).getName());
        // Input of only whitespace is answered with this message instead of being run.
        assertEquals("There are no commands to execute", shell.execute("  ").getText());
    }

    @Test
    void schemaCacheReadsNamesFromTheShell() {
        shell.execute("db.orders.insertOne({item: 'pen', qty: 2, ship: {city: 'Oslo'}})");
        ShellSchemaCache cache = new ShellSchemaCache(shell);
        // Database names come back as ShellEnvEntry objects in an untyped collection, hence the
        // cast.
        assertTrue(cache.getDatabaseNames().stream().anyMatch(e -> ((ShellEnvEntry) e).getName().equals("test")));
        assertTrue(cache.listCollections("test").stream().anyMatch(e -> e.getName().equals("orders")));
        Map<String, List<ShellEnvEntry>> fields = cache.findFields("test", "orders");
        // Fields are keyed like the environment: "" holds the top-level names, including the _id
        // the insert added, and "ship" holds its nested ones.
        assertEquals(java.util.Set.of("_id", "item", "qty", "ship"), fields.get("").stream().map(ShellEnvEntry::getName).collect(java.util.stream.Collectors.toSet()));
        assertEquals("city", fields.get("ship").get(0).getName());
        // A blank expression gives null, not an empty list.
        assertEquals(null, cache.getCollectionNamesByExpression(" "));
        // a changed status flushes the collection names too, though the database names are asked first
        shell.execute("db.fresh.insertOne({a: 1})");
        shell.execute("use other");
        cache.getDatabaseNames();
        // Read before switching back to "test" so the switch happens even when the check would
        // fail.
        boolean fresh = cache.listCollections("test").stream().anyMatch(e -> e.getName().equals("fresh"));
        shell.execute("use test");
        assertTrue(fresh);
    }

    /** Content assist offers the running shell's names for what is typed. */
    @Test
    void contentAssistOffersShellNames() {
        shell.execute("db.items.insertOne({sku: 'a1', qty: 1})");
        shell.execute("var itemLimit = 3");
        // The provider reaches the shell through a connection and a protocol wrapper; the last
        // supplier gives "test" as the current database.
        CompletionProvider assist = new CompletionProvider(new MongoConnector(new ShellConnection(shell), new ShellProtocol(shell)), () -> true, () -> "test");
        assertTrue(assist.complete("db.it").contains("items"));
        assertTrue(assist.complete("db.items.").containsAll(List.of("find", "aggregate")));
        // Among the fields of items only sku starts with "s", so it is the sole proposal inside
        // the query document.
        assertEquals(List.of("sku"), assist.complete("db.items.find({s"));
        // After a find call the proposals are cursor methods, in this order.
        assertEquals(List.of("sort", "skip", "size"), assist.complete("db.items.find({}).s"));
        // Shell variables are offered too, so itemLimit from above completes "item".
        assertTrue(assist.complete("item").contains("itemLimit"));
        assertTrue(assist.complete("use t").contains("test"));
    }

    /** An aggregation stage's editor completes the collection's fields and the operators. */
    @Test
    void aggregationStageCompletion() {
        shell.execute("db.stock.insertOne({sku: 'b2', qty: 4})");
        AggregateCompletionProcessor stage = new AggregateCompletionProcessor(new ShellSchemaCache(shell), () -> "test",
                () -> "stock", () -> new org.apache.commons.math3.util.Pair<>(0, List.of()));
        String body = "{ _id: \"$s";
        // Field references of the collection come before the operators with the same prefix, so
        // "$sku" precedes "$sort", "$skip" and "$sum".
        assertEquals(List.of("$sku", "$sort", "$skip", "$sum"), java.util.Arrays.stream(stage.computeCompletionProposals(body, body.length()))
                .map(p -> p.getDisplayString()).toList());
        // Without a "$" the plain field names are proposed, qty first for "q".
        assertEquals("qty", stage.computeCompletionProposals("{ q", 3)[0].getDisplayString());
    }
}
