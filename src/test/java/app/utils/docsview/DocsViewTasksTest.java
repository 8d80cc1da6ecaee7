/*
 * Tests the documents view's manager against an in-process MongoDB server. Before each test,
 * collection db.c is refilled with three documents and loaded into a new PrimaryDocsView. A test
 * calls a manager action, waits for the view to go idle, and checks both the stored documents and
 * the view's message. waitFor pumps the display from the test thread itself, so the view's UI
 * updates run between the test's own steps. Collection t serves as the target for compare and
 * sync.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import t3.utils.compare.Comparison;
import t3.utils.compare.Direction;
import t3.utils.compare.SyncPair;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.CollectionQuery;
import t3.utils.tasks.transfer.OperationType;
import t3.utils.tasks.transfer.progress.OperationResult;

/** The documents view tasks against the stand-in. */
class DocsViewTasksTest
{
    static MongoServer server;
    static Connection cnn;
    static Display display;
    /**
     * Per-test UI objects, created in open; the server, connection and display are shared by all
     * tests.
     */
    Shell shell;
    PrimaryDocsView view;
    MongoCollection<Document> coll;

    @BeforeAll
    static void start() throws Exception
    {
        server = stubs.MongoStandIn.start(0);
        cnn = ConnectionManager.getInstance().connect(new ConnectionSettings("test", "127.0.0.1", server.getLocalAddress().getPort()));
        display = Display.getDefault();
    }

    @AfterAll
    static void stop()
    {
        cnn.close();
        server.shutdownNow();
    }

    @BeforeEach
    void open()
    {
        coll = cnn.getMongoDatabase("db").getCollection("c");
        // Dropping and inserting again gives every test _id 1, 2 and 3, where _id 1 and 2 share a
        // = 1. Several counts below rely on this.
        coll.drop();
        coll.insertMany(List.of(new Document("_id", 1).append("a", 1).append("b", "x").append("o", new Document("k", 1)).append("arr", List.of(1)),
            new Document("_id", 2).append("a", 1), new Document("_id", 3).append("a", 2)));
        shell = new Shell(display);
        view = new PrimaryDocsView(shell);
        view.load(cnn, new CollectionQuery("db", "c"));
        // load works in the background; waiting for idle makes the size check see all three
        // documents.
        waitIdle();
        assertEquals(3, view.getDocuments().size());
    }

    /**
     * Pumps UI events until the condition holds or 10 seconds pass, sleeping 5 ms when no event is
     * queued. An interrupt ends the loop early, and the final assertion then decides the outcome.
     */
    void waitFor(BooleanSupplier c)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(5);
                }
                catch (InterruptedException e) {
                    return;
                }
            }
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * After the progress flag drops, events already queued are run as well, so updates posted by
     * the finished work reach the view before the assertions.
     */
    void waitIdle()
    {
        waitFor(() -> !view.isInProgress());
        while (display.readAndDispatch()) {
            // drain
        }
    }

    /**
     * Finds a top-level field by the document's position in the view, not by _id; position 0 is
     * _id 1 after the load.
     */
    FieldNode field(int doc, String name)
    {
        return view.getDocuments().get(doc).getField(name);
    }

    Document db(int id)
    {
        return coll.find(new Document("_id", id)).first();
    }

    @Test
    void editSetAndUpdateValues()
    {
        // Replacing document _id 2 with a = 7 updates both the stored document and the view's
        // tree.
        view.getManager().editDocument(view, view.getDocuments().get(1), new Document("_id", 2).append("a", 7));
        waitIdle();
        assertEquals(7, db(2).get("a"));
        assertEquals(7, field(1, "a").getValue());
        // A key starting with $ cannot be saved. The view keeps the document, marks its name [not
        // saved], and still shows three documents.
        view.getManager().editDocument(view, view.getDocuments().get(2), new Document("_id", 3).append("$bad", 1));
        waitIdle();
        assertEquals("(3) {_id : 3} [not saved]", view.getDocuments().get(2).getName());
        assertEquals(3, view.getDocuments().size());
        view.getManager().setFieldValue(view, field(0, "b"), "y");
        waitIdle();
        assertEquals("y", db(1).get("b"));
        view.getManager().updateValue(view, field(0, "a"), 5, true);
        waitIdle();
        assertEquals("Update Value: Value updated for a in 1 document.", view.getMessage());
        // After the steps above, _id 1 has a = 5, _id 2 has 7 and _id 3 has 2. Setting 5 and 2 to
        // 0 therefore updates two documents.
        view.getManager().updateValues(view, "a", List.of(5, 2), 0);
        waitFor(() -> view.getMessage().contains("Update Values"));
        assertEquals("Update Values: Value updated for a in 2 documents.", view.getMessage());
        assertEquals(2, coll.countDocuments(new Document("a", 0)));
        // a checked update writes only while the document still holds the value shown
        waitIdle();
        view.getManager().updateValueChecked(view, field(0, "b"), "z", false);
        waitFor(() -> "z".equals(db(1).get("b")));
        waitIdle();
        // A direct write that bypasses the view: the view still shows z for b, so the next checked
        // update must find a mismatch and leave other in place.
        coll.updateOne(new Document("_id", 1), new Document("$set", new Document("b", "other")));
        view.getManager().updateValueChecked(view, field(0, "b"), "w", false);
        waitFor(() -> view.getMessage().contains("changed meanwhile"));
        assertEquals("other", db(1).get("b"));
    }

    @Test
    void addFieldKeyAndValue()
    {
        view.getManager().addField(view, view.getDocuments().get(1), DocumentConverter.toField("n", "new"));
        waitIdle();
        assertEquals("new", db(2).get("n"));
        // Adding to an embedded document appends k2 after the existing k.
        view.getManager().addKey(view, (Field) field(0, "o"), new FieldNode("k2", t3.utils.document.FieldType.INT32, 2));
        waitIdle();
        assertEquals(new Document("k", 1).append("k2", 2), db(1).get("o"));
        // A key with an empty name added to an array appends its value, turning [1] into [1, 9].
        view.getManager().addKey(view, (Field) field(0, "arr"), new FieldNode("", t3.utils.document.FieldType.INT32, 9));
        waitIdle();
        assertEquals(List.of(1, 9), db(1).get("arr"));
        // The filter a = 1 matches _id 1 and 2, hence two documents in the message.
        view.getManager().addValue(view, new Document("a", 1), "z", true);
        waitIdle();
        assertEquals("Add Value: 'z' added to 2 documents.", view.getMessage());
    }

    @Test
    void removeAndRename()
    {
        view.getManager().removeField(view, field(0, "b"), false);
        waitIdle();
        assertFalse(db(1).containsKey("b"));
        view.getManager().renameKey(view, field(0, "a"), "aa", true);
        waitIdle();
        // The expected text is written with the db.c. prefix and then stripped, so the message
        // must hold the bare key name.
        assertEquals("Rename Key: Renamed key to 'db.c.aa' :\n3 documents modified.".replace("db.c.", ""), view.getMessage());
        assertEquals(3, coll.countDocuments(new Document("aa", new Document("$exists", true))));
        view.getManager().removeField(view, field(0, "aa"), true);
        waitIdle();
        assertEquals("Remove Field: 'aa' removed from 3 documents.", view.getMessage());
    }

    @Test
    void deleteAndCounts()
    {
        // No document has a = 99, so the required delete is reported as failed and an error is
        // recorded.
        view.getManager().deleteRequired(view, new Document("a", 99));
        waitIdle();
        assertEquals("Failed to remove (all) documents: 0 documents were removed: No document deleted", view.getMessage());
        assertNotNull(view.getLastError());
        // With a null filter nothing is removed, and the collection keeps its three documents.
        view.getManager().deleteAll(view, null);
        waitIdle();
        assertEquals("Remove: 0 documents removed.", view.getMessage());
        assertEquals(3, coll.countDocuments());
        view.getManager().updateAll(view, new Document(), new Document("$set", new Document("u", 1)));
        waitIdle();
        assertEquals("Update: 3 documents updated.", view.getMessage());
        // a = 1 matches _id 1 and 2, which leaves one document.
        view.getManager().deleteRequired(view, new Document("a", 1));
        waitIdle();
        assertEquals("Remove: 2 documents removed.", view.getMessage());
        assertEquals(1, coll.countDocuments());
    }

    @Test
    void indexProperties()
    {
        // An ascending index on a gets MongoDB's default name a_1, the name passed to the view.
        // The view then lists a single properties tree.
        coll.createIndex(new Document("a", 1));
        view.getManager().showIndexProperties(view, "a_1");
        waitFor(() -> view.getDocuments().size() == 1);
        DocumentTree props = view.getDocuments().get(0);
        assertEquals("(1) {index properties}", props.getName());
        assertEquals(new Document("a", 1), props.getField("key").getValue());
    }

    @Test
    void compareAndSync()
    {
        MongoCollection<Document> t = cnn.getMongoDatabase("db").getCollection("t");
        t.drop();
        // Target t holds _id 2, with a different a and an empty arr, and _id 4, which the source
        // lacks. Against source _id 1, 2 and 3 this gives four pairs; the test reads index 0 as
        // _id 1 and index 1 as _id 2.
        t.insertMany(List.of(new Document("_id", 2).append("a", 9).append("arr", List.of()), new Document("_id", 4)));
        Comparison cmp = view.getManager().compare("t");
        view.setComparison(cmp);
        List<SyncPair> pairs = cmp.getPairs();
        assertEquals(4, pairs.size());
        SyncPair p2 = pairs.get(1);
        // Copies field a of _id 2 from the source to the target, setting it back to 1.
        view.getManager().copyField(view, "t", p2, p2.source.getField("a"), Direction.SOURCE);
        waitIdle();
        assertEquals(1, t.find(new Document("_id", 2)).first().get("a"));
        assertEquals("field copied", cmp.getState(p2.source));
        // the copy is in the pair too, so a sync afterwards writes it
        assertEquals(1, p2.target.getField("a").getValue());
        SyncPair p1 = pairs.get(0);
        // The first element of _id 1's source arr is copied into _id 2's target array, turning the
        // empty array into [1].
        view.getManager().copyArrayElements(view, "t", p2, List.of(((Field) p1.source.getField("arr")).getChildren().get(0)), Direction.SOURCE);
        waitIdle();
        assertEquals(List.of(1), t.find(new Document("_id", 2)).first().get("arr"));
        // _id 3 is inserted in the target meanwhile: copying it is a conflict
        t.insertOne(new Document("_id", 3));
        // Expected outcome: _id 3 fails as a conflict, target-only _id 4 is removed, and _id 1 is
        // written to t.
        view.getManager().syncDocuments(view, "t", pairs, Direction.SOURCE, true, true, true);
        waitFor(() -> view.getMessage().contains("synchronize"));
        assertTrue(view.getMessage().contains("1 document couldn't be synchronized"), view.getMessage());
        assertTrue(view.getMessage().contains("Removed 1 target-only document"), view.getMessage());
        assertNull(t.find(new Document("_id", 4)).first());
        assertEquals(1, t.find(new Document("_id", 1)).first().get("a"));
    }

    @Test
    void syncConflictComparesAgain()
    {
        MongoCollection<Document> t = cnn.getMongoDatabase("db").getCollection("t");
        t.drop();
        // t is emptied first, so the comparison built by CompareView finds every source document
        // missing from the target.
        CompareView compare = new CompareView(shell, view.getManager(), "t");
        // _id 3 is inserted in the target meanwhile: a conflict, with nothing removed
        t.insertOne(new Document("_id", 3));
        view.getManager().syncDocuments(compare, "t", compare.getComparison().getPairs(), Direction.SOURCE, false, true, true);
        waitFor(() -> String.valueOf(compare.getMessage()).contains("1 document couldn't be synchronized"));
        // After the conflict, pair 2 holds the target _id 3 as it is now stored.
        assertEquals(new Document("_id", 3), DocumentConverter.toDocument(compare.getComparison().getPairs().get(2).target));
    }

    @Test
    void listenersReportToTheView() throws Exception
    {
        Operation op = view.getManager().startOperation(view, "Copy");
        // 10 processed with 2 skipped is reported as 8 copied and 2 skipped.
        new OperationListener(view.getManager(), view, op, OperationType.COPY, true, "Copy: ")
            .onOperationFinished(new OperationResult(10, 2, null));
        waitFor(() -> view.getMessage().startsWith("Copy Documents"));
        assertEquals("Copy Documents: 8 document(s) copied, 2 skipped.", view.getMessage());
        // Once the finished listener has reported, the manager no longer counts the operation as
        // running.
        assertFalse(view.getManager().isRunning(op));
        new ServerTaskListener(view.getManager(), view, op).onServerMessage("line");
        new ValidationListener(view.getManager(), view, op).onFinished(() -> 5);
        waitFor(() -> view.getMessage().startsWith("Validate JSON"));
        assertEquals("Validate JSON: 5 documents validated", view.getMessage());
        // The server line appears in the output with a two-space indent and a newline.
        assertEquals("  line\n", view.getOutput());
        // an operation the view no longer shows is released but not reported
        Operation old = new Operation();
        new ValidationListener(view.getManager(), view, old).onError(() -> 0, new Exception("x"));
        // The filter a = 1 matches two documents, hence two copied.
        view.getManager().copyDocuments(view, new Document("a", 1), "copy");
        waitFor(() -> view.getMessage().startsWith("Copy Documents"));
        assertEquals("Copy Documents: 2 document(s) copied.", view.getMessage());
        java.nio.file.Path json = java.nio.file.Files.createTempFile("docs", ".json");
        java.nio.file.Files.writeString(json, "{a: 1}\n{a: 2}\n");
        view.getManager().validateJson(view, json.toString());
        waitFor(() -> view.getMessage().startsWith("Validate JSON"));
        assertEquals("Validate JSON: 2 documents validated", view.getMessage());
        // a task run on the task server: its status goes to the output until it finishes
        com.sun.net.httpserver.HttpsServer taskServer = stubs.TaskServerStandIn.start(0, 100000);
        t3.utils.settings.SettingsStore settings = t3.utils.settings.SettingsStore.getInstance();
        settings.setServer3TEnabled(true);
        settings.setServer3THost("127.0.0.1");
        settings.setServer3TPort(taskServer.getAddress().getPort());
        settings.setServer3TAcceptAnyCertificate(true);
        settings.setServer3TProxyMode("none");
        view.getManager().runServerTask(view, new t3.tasks.TaskState("x", "nightly", "ExportTask", "{}"));
        waitFor(() -> view.getMessage().startsWith("Server task"));
        settings.setServer3TEnabled(false);
        taskServer.stop(0);
        assertEquals("Server task: finished", view.getMessage());
        // The output ends with the task's name and its final state.
        assertTrue(view.getOutput().endsWith("  nightly: FINISHED\n"), view.getOutput());
    }

    @Test
    void shellResultViews() throws Exception
    {
        // Sixty more documents, _id 10 to 69, bring c to 63.
        for (int i = 10; i < 70; i++) {
            coll.insertOne(new Document("_id", i));
        }
        t3.utils.docsview.controllers.CursorDocsView cursorView = new t3.utils.docsview.controllers.CursorDocsView(
            shell, null, coll.find().iterator(), null, null, null);
        // The cursor view reads a first page of 50 on creation; readPage adds the remaining 13.
        assertEquals(50, cursorView.getDocuments().size());
        cursorView.readPage();
        assertEquals(63, cursorView.getDocuments().size());
        // Names count from 1, so the 63rd is _id 69, the last one inserted.
        assertEquals("(63) {_id : 69}", cursorView.getDocuments().get(62).getName());
        DocumentTree printed = new t3.utils.mongo.json.parser.DocumentParser().parse("{result: [{a: 1}, 2]}", false);
        ArrayResultPanel array = new ArrayResultPanel(shell, null, null);
        array.setArrayField((t3.utils.document.DocumentArray) printed.get("result"));
        assertEquals(1, array.getDocuments().get(0).getField("a").getValue());
        // A plain value in the array is shown as a document whose value field holds it.
        assertEquals(2, array.getDocuments().get(1).getField("value").getValue());
        SourceDocsView source = new SourceDocsView(shell, null, null, null);
        source.load(List.of(printed), java.time.Duration.ofMillis(1500));
        assertEquals("(1)", source.getDocuments().get(0).getName());
        // 1500 ms is shown as 1.5 s.
        assertEquals("Took 1.5 s", source.getStatus());
    }
}
