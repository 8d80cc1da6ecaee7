package t3.utils.shell.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.ScriptUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.connman.ProgressReporter;
import t3.utils.launch.ShellManager;
import t3.utils.query.model.CollectionQuery;

/** A script runs statement by statement; finds and aggregates run through the driver. */
class CommandQueueTest {

    @Test
    void runsScriptIntoResultParts() throws Exception {
        // assumeTrue marks the test as skipped, not failed, when mongosh is absent.
        assumeTrue(Files.isExecutable(Path.of("node_modules/.bin/mongosh")), "mongosh not installed");
        MongoServer server = MongoStandIn.start(0);
        Connection connection = ConnectionManager.getInstance().connect(
                new ConnectionSettings("run", "127.0.0.1", server.getLocalAddress().getPort()));
        CommandRunner runner = new CommandRunner(connection, "test", () -> { },
                ShellManager.getInstance().getProcessFactory(connection.getSettings()), null);
        try {
            CommandQueue queue = new CommandQueue(runner);
            // The reporter ignores every step; this test only needs the executor started before
            // anything is submitted.
            queue.startExecutor(new ProgressReporter() {
                @Override
                public void beginStep(String step) {
                }

                @Override
                public void endStep(String step, boolean success, boolean fatal) {
                }
            });
            String script = "db.fruit.insertMany([{name: 'apple', n: 3}, {name: 'pear', n: 5}, {name: 'fig', n: 5}])\n"
                    + "db.fruit.find({n: 5}).sort({name: 1})\n"
                    + "db.fruit.aggregate([{$group: {_id: '$n', c: {$sum: 1}}}, {$sort: {_id: 1}}])\n"
                    + "show collections\n"
                    + "db.fruit.find({n: 3}).forEach(function (d) { printjson({name: d.name}) });\n"
                    + "[1, 2]\n";
            CompletableFuture<List<OutputPart>> result = new CompletableFuture<>();
            // The success and failure callbacks complete a future so the test thread can block on
            // the result.
            queue.submit(new ShellRequest(ScriptUtils.normalizeScript(script), false, false), parts -> result.complete((List<OutputPart>) parts), e -> result.completeExceptionally((Exception) e));
            // Waits up to 60 seconds, and copies into a mutable list because removeIf follows.
            List<OutputPart> parts = new ArrayList<>(result.get(60, TimeUnit.SECONDS));
            // blank text (the shell's empty line after a statement) gets no result tab
            parts.removeIf(p -> p instanceof TextPart && ((TextPart) p).getProcessText().isBlank());
            List<String> kinds = new ArrayList<>();
            parts.forEach(p -> kinds.add(p.getClass().getSimpleName()));

            // One part per kept statement in script order: insertMany gives static documents, the
            // sorted find a live query, the aggregate a live cursor, show collections text, the
            // printjson loop static documents, and the array literal a static array.
            assertEquals(List.of("StaticDocumentCollectionPart", "LiveDocumentCollectionPart", "LiveCursorPart", "TextPart",
                    "StaticDocumentCollectionPart", "StaticArrayCollectionPart"), kinds);
            // The live query is run here, so it needs its database and connection; n: 5 sorted by
            // name puts fig before pear.
            CollectionQuery find = ((LiveDocumentCollectionPart) parts.get(1)).getCollectionQuery();
            find.setDatabaseName("test");
            find.setConnection(connection);
            assertEquals("fig", find.nextDocument().getString("name"));
            // Grouping by n gives 3 → 1 and 5 → 2, and sorting by _id puts {_id: 3, c: 1} first.
            assertEquals(new Document("_id", 3).append("c", 1), ((LiveCursorPart) parts.get(2)).getCursor().next());
            assertEquals("fruit", ((TextPart) parts.get(3)).getProcessText().trim());
            assertEquals("apple", ((StaticDocumentCollectionPart) parts.get(4)).getDocuments().get(0).getField("name").getValue());
            assertInstanceOf(StaticArrayCollectionPart.class, parts.get(5));
            // The last part must come from the command marked as terminal.
            assertTrue(parts.get(parts.size() - 1).getCommand().isTerminal());
        } finally {
            runner.disconnect();
            connection.close();
            server.shutdownNow();
        }
    }
}
