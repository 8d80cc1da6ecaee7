/*
 * Runs saved tasks end to end through the application's controller against an in-process MongoDB
 * server. Most tests build a task, save it to a file, load it back with Task.load, then either
 * enqueue it and pump the SWT event loop until its effects show, or check that invalid and stale
 * tasks refuse to run. A repeating display timer handles every visible modal dialog: it records
 * the dialog's text in dialogs, then presses the button named by answer or closes the shell. reset
 * clears both before each test, so dialog indexes in a test count from zero.
 */
package app.tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.dataman.listeners.TaskRunner;
import t3.dataman.listeners.masking.core.model.DataMaskingJob;
import t3.dataman.listeners.masking.core.model.MaskingMethod;
import t3.dataman.listeners.masking.core.model.MaskingUnit;
import t3.dataman.listeners.masking.core.model.techniques.*;
import t3.dataman.listeners.masking.core.target.MaskingLocation;
import t3.utils.background.Operation;
import t3.utils.background.OperationManager;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.FileLocation;
import t3.utils.export.OutputFormat;
import t3.utils.export.jsonimport.ImportTarget;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.JsonUnit;
import t3.utils.export.jsonimport.JsonImportUnit;
import t3.utils.settings.SettingsStore;

/** Saved tasks from the main window: JSON import, data masking, invalid and stale tasks. */
class TasksTest {

    static MongoServer server;
    static Connection cnn;
    static Display display;
    /**
     * Text of each modal dialog the timer handled, in the order handled: the shell title, then
     * every Label and Link text in child order, each after a space.
     */
    static final List<String> dialogs = new ArrayList<>();
    /** The button the dialog closer presses (by text), or null to close the dialog. */
    static String answer;

    /**
     * JUnit gives each test a fresh directory, so task files and JSON inputs from different tests
     * never meet.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Set before the connection and controller are created, so settings they store go under
        // target/test-settings.
        System.setProperty(SettingsStore.DIR_PROPERTY, "target/test-settings");
        server = MongoStandIn.start(0);
        // The port actually bound is read back from the server; tasks name this connection by
        // cnn.getId(), and the tests reach database tdb through it.
        cnn = ConnectionManager.getInstance().connect(new ConnectionSettings("tasks", "127.0.0.1", server.getLocalAddress().getPort()));
        display = Display.getDefault();
        new AppController(display);
        // Runs every 50 ms on the UI thread and re-registers itself at its end, so it keeps
        // polling for the whole class. A dialog that runs its own event loop still lets this timer
        // fire, which is how tests get past confirmations.
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    // Only visible shells with an application- or primary-modal style bit count as
                    // dialogs; the main window and other shells are left alone.
                    if (s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0) {
                        StringBuilder text = new StringBuilder(s.getText());
                        List<Button> buttons = new ArrayList<>();
                        collect(s, text, buttons);
                        dialogs.add(text.toString());
                        // Sends a Selection event to the first button whose text equals answer.
                        // When answer is null, equals never matches, so the shell is closed
                        // instead, as it is when no button matches.
                        buttons.stream().filter(b -> b.getText().equals(answer)).findFirst()
                                .ifPresentOrElse(b -> b.notifyListeners(SWT.Selection, null), s::close);
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /**
     * Walks the widget tree depth first, collecting label and link text and the buttons. The
     * Composite check is separate from the type chain, so text inside nested panels is collected
     * as well.
     */
    static void collect(Composite c, StringBuilder text, List<Button> buttons) {
        for (Control child : c.getChildren()) {
            if (child instanceof Label) {
                text.append(" ").append(((Label) child).getText());
            } else if (child instanceof Link) {
                text.append(" ").append(((Link) child).getText());
            } else if (child instanceof Button) {
                buttons.add((Button) child);
            }
            if (child instanceof Composite) {
                collect((Composite) child, text, buttons);
            }
        }
    }

    @AfterAll
    static void stop() {
        AppController.getInstance().getShell().dispose();
        server.shutdownNow();
    }

    @BeforeEach
    void reset() {
        dialogs.clear();
        answer = null;
    }

    /**
     * Pumps events on this thread, which owns the display, until done holds or 20 seconds pass.
     * sleep waits for the next event, and the 50 ms timer means it always wakes. The closing
     * assertion fails the test on timeout.
     */
    static void pumpUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static MongoCollection<Document> coll(String name) {
        return cnn.getMongoDatabase("tdb").getCollection(name);
    }

    @Test
    void jsonImportTaskSavedLoadedAndRun() throws Exception {
        Path json = dir.resolve("people.json");
        // Three documents, one per line; only Cy has an age, so reading age 3 from Cy proves the
        // last line was imported.
        Files.writeString(json, "{\"name\": \"Ann\"}\n{\"name\": \"Bob\"}\n{\"name\": \"Cy\", \"age\": 3}\n");
        // the units go through the program's JSON import, which refuses a missing comma
        Path broken = dir.resolve("broken.json");
        Files.writeString(broken, "{\"name\": \"Dee\"}\n{\"name\": \"Eve\" \"age\": 4}\n");
        // One task with two units, one per target collection, so the good file and the broken file
        // are imported and reported separately.
        JsonImportTask task = new JsonImportTask("import people",
                List.of(new JsonImportUnit(json.toString(), new ImportTarget(cnn.getId(), "tdb", "people")),
                        new JsonImportUnit(broken.toString(), new ImportTarget(cnn.getId(), "tdb", "broken"))));
        Path file = dir.resolve("import.json");
        task.save(file);
        Task loaded = Task.load(file);
        assertTrue(loaded instanceof JsonImportTask);
        // The loaded description names the connection by its settings name, tasks, not by its id.
        assertTrue(loaded.getDescription().contains("Target Connection: tasks"), loaded.getDescription());
        OperationManager ops = AppController.getInstance().getOperations();
        int before = ops.getTasks().size();
        loaded.enqueue();
        // Waits for two new operations, one per unit, and for the one at index 0 to finish; the
        // test expects that one to be the broken file's unit.
        pumpUntil(() -> ops.getTasks().size() == before + 2 && ((Operation) ops.getTasks().get(0)).isFinished());
        assertEquals(3, coll("people").find(new Document("name", "Cy")).first().getInteger("age"));
        String status = ((Operation) ops.getTasks().get(0)).getStatusText();
        // Position 31 is 0-based in the broken file. The first line is 15 characters plus a
        // newline, so the second line starts at 16. The quote opening "age" sits at 31, where the
        // comma is missing.
        assertTrue(status.startsWith("JSON parse error at position 31: Expected ','"), status);
        // Only Dee, the document before the bad line, reaches the broken collection.
        assertEquals(1, coll("broken").countDocuments());
    }

    @Test
    void exportTaskSavedLoadedDescribedAndRun() throws Exception {
        coll("books").insertMany(List.of(new Document("title", "Dune"), new Document("title", "Emma")));
        Path out = dir.resolve("books.json");
        // A single JsonUnit reads the whole tdb.books collection and writes mongo-shell JSON to
        // out.
        ExportTask task = new ExportTask("export books", false, false, "_", dir.toString(), List.of(new JsonUnit(
                new CollectionSource(SourceType.COLLECTION, cnn.getId(), "tdb", "books", null, null, null),
                new ExportTarget(new FileLocation(out)), OutputFormat.JSON_MONGO_SHELL, false, false)));
        Path file = dir.resolve("export.json");
        task.save(file);
        Task loaded = Task.load(file);
        // The expected description is a one-unit header, a blank line, then the source collection,
        // an arrow and the target's own description. Building it from a new ExportTarget keeps
        // this check in step with that class.
        assertEquals("Export - 1 unit\n\nbooks \u2192 " + new ExportTarget(new FileLocation(out)).getDescription(), loaded.getDescription());
        assertFalse(loaded.isStale());
        assertTrue(loaded.getWarnings().isEmpty());
        loaded.enqueue();
        // The export runs in the background, so the file may be missing or only partly written.
        // The helpers return 0 or an empty string instead of throwing, which keeps this poll going
        // until Emma appears.
        pumpUntil(() -> Files.exists(out) && sizeOf(out) > 0 && readOf(out).contains("Emma"));
        assertTrue(readOf(out).contains("Dune"));
    }

    static long sizeOf(Path p) {
        try {
            return Files.size(p);
        } catch (Exception e) {
            return 0;
        }
    }

    static String readOf(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Three rules keyed by field path, kept in insertion order; address.city reaches into the
     * embedded document, and option sets the replacement value.
     */
    static Map<String, MaskingMethod> rules() {
        Map<String, MaskingMethod> rules = new LinkedHashMap<>();
        rules.put("card", new MaskPartiallyTechnique());
        rules.put("secret", new RedactFieldTechnique());
        rules.put("address.city", new ReplaceTechnique().option("value", "Springfield"));
        return rules;
    }

    @Test
    void dataMaskingTaskRunsUnderTheTrialLimit() throws Exception {
        List<Document> docs = new ArrayList<>();
        // 1200 documents, more than the 1000 the run is expected to write, so the limit applies.
        // Each has a card, a distinct secret and a nested city.
        for (int i = 0; i < 1200; i++) {
            docs.add(new Document("_id", i).append("card", "4111222233334444").append("secret", "s" + i)
                    .append("address", new Document("city", "Paris")));
        }
        coll("cards").insertMany(docs);
        DataMaskingJob job = new DataMaskingJob(List.of(new MaskingUnit(new MaskingLocation(cnn.getId(), "tdb", "cards"),
                new MaskingLocation(cnn.getId(), "tdb", "cardsMasked"), rules())));
        Path file = dir.resolve("masking.json");
        new DataMaskingTask("mask cards", job).save(file);
        Task loaded = Task.load(file);
        assertTrue(loaded.getDescription().contains("tdb.cards \u2192 tdb.cardsMasked"), loaded.getDescription());
        loaded.enqueue();
        // Two dialogs are expected: the limit notice first, then the summary. 1000 documents times
        // three rules gives the 3000 masked values in the summary.
        pumpUntil(() -> coll("cardsMasked").countDocuments() == 1000 && dialogs.size() == 2);
        assertTrue(dialogs.get(0).contains("limited to 1000 per collection/view"), dialogs.get(0));
        assertTrue(dialogs.get(1).contains("1000 documents, 3000 values masked"), dialogs.get(1));
        Document d = coll("cardsMasked").find(new Document("_id", 7)).first();
        // Sixteen characters with the last four kept leaves twelve stars. The redact rule removes
        // secret entirely, and the replace rule sets the configured city.
        assertEquals("************4444", d.get("card"));
        assertFalse(d.containsKey("secret"));
        assertEquals("Springfield", d.get("address", Document.class).get("city"));
    }

    @Test
    void inPlaceMaskingRunsOnlyWhenConfirmed() {
        coll("inplace").insertOne(new Document("_id", 1).append("card", "12345678").append("secret", "x"));
        MaskingLocation loc = new MaskingLocation(cnn.getId(), "tdb", "inplace");
        Map<String, MaskingMethod> rules = new LinkedHashMap<>(rules());
        // The expected result below still has _id 1, so this rule does not change the stored key
        // when masking in place.
        rules.put("_id", new NullifyTechnique());
        DataMaskingJob job = new DataMaskingJob(List.of(new MaskingUnit(loc, loc, rules)));
        // answer is still null, so the timer closes the confirmation; no unit runs and the card
        // keeps its original value.
        assertEquals(0, job.run().getInteger("nrUnitsExecuted"));
        assertEquals("12345678", coll("inplace").find().first().get("card"));
        // From here the timer presses Yes, so the next run masks the source collection in place.
        answer = "Yes";
        Document summary = job.run();
        assertEquals(1L, summary.get("nrUnitsMaskedInPlaceExecuted"));
        // Eight characters become four stars and the last four digits, and secret is removed.
        assertEquals(new Document("_id", 1).append("card", "****5678"), coll("inplace").find().first());
        // Four dialogs across both runs; only the first, the in-place warning, is checked.
        pumpUntil(() -> dialogs.size() == 4);
        assertTrue(dialogs.get(0).contains("Overwriting the source collection can be destructive"));
    }

    @Test
    void eachTechniqueMasks() {
        // Seed 1 makes the random techniques repeatable, yet their checks test ranges, not exact
        // values.
        Random r = new Random(1);
        assertSame(MaskingMethod.REMOVE, new RedactFieldTechnique().mask("a", r));
        // Six characters with the last four kept gives two stars.
        assertEquals("**cdef", new MaskPartiallyTechnique().mask("abcdef", r));
        // 1234 becomes 1230: the last digit is zeroed.
        assertEquals(1230, new ObscureNumberTechnique().mask(1234, r));
        // With no value option set, ReplaceTechnique gives xxxxx.
        assertEquals("xxxxx", new ReplaceTechnique().mask("a", r));
        assertNull(new NullifyTechnique().mask("a", r));
        assertEquals("a", new KeepOriginalTechnique().mask("a", r));
        assertEquals("ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb"
                , new HashTechnique().mask("a", r));
        Object n = new RandomizeNumberTechnique().mask(1000, r);
        assertTrue(n instanceof Integer && Math.abs((Integer) n - 1000) <= 100, String.valueOf(n));
        Date date = (Date) new RandomizeDateTechnique().mask(new Date(0), r);
        // The shifted date stays within 30 days, 30 × 86,400,000 ms, either side of the epoch.
        assertTrue(Math.abs(date.getTime()) <= 30L * 86_400_000L);
        ShuffleTechnique shuffle = new ShuffleTechnique();
        // prepare takes the whole set of values first. Four mask calls then return four values
        // that include each of 1 to 4, so together they are a reordering of the input.
        shuffle.prepare(List.of(1, 2, 3, 4), r);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            out.add(shuffle.mask(i + 1, r));
        }
        assertTrue(out.containsAll(List.of(1, 2, 3, 4)));
    }

    @Test
    void taskFileThatFailsToLoadIsInvalid() throws Exception {
        Path garbage = dir.resolve("broken.json");
        Files.writeString(garbage, "{not json");
        Path unknown = dir.resolve("unknown.json");
        Files.writeString(unknown, "{\"type\": \"NoSuchTask\", \"id\": \"" + UUID.randomUUID() + "\", \"name\": \"x\"}");
        Path version = dir.resolve("v2.json");
        Files.writeString(version, "{\"type\": \"JSONImportTask\", \"id\": \"" + UUID.randomUUID() + "\", \"name\": \"x\", \"version\": 2, \"importUnits\": []}");
        // Each file fails in a different way: text that is not JSON, an unknown type, and a known
        // type with version 2. Each must load as an InvalidTask that keeps its path, reports
        // itself not runnable, and gets a null future from submit.
        for (Path p : List.of(garbage, unknown, version)) {
            Task t = Task.load(p);
            assertTrue(t instanceof InvalidTask, p.toString());
            assertEquals(p, ((InvalidTask) t).getPath());
            assertFalse(t.isRunnable());
            assertNull(TaskRunner.getInstance().submit(t));
        }
    }

    @Test
    void staleTaskWarnsAndDoesNotRun() {
        // A random id matches no connection, so any unit that targets it makes the task stale.
        UUID gone = UUID.randomUUID();
        JsonImportTask task = new JsonImportTask("stale", List.of(new JsonImportUnit("x.json", new ImportTarget(gone, "tdb", "stale"))));
        assertTrue(task.isStale());
        assertEquals(List.of("Connection " + gone + " no longer exists."), task.getWarnings());
        Future<?> f = TaskRunner.getInstance().submit(task);
        // submit refuses the stale task with null and shows its warning in a dialog.
        assertNull(f);
        assertTrue(dialogs.get(0).contains("Connection " + gone + " no longer exists."), dialogs.get(0));
        assertTrue(task.getDescription().contains("<Connection not found>"));
        ExportTask export = new ExportTask("stale export", false, false, "_", "/tmp", List.of(new JsonUnit(
                new CollectionSource(SourceType.COLLECTION, gone, "tdb", "books", null, null, null),
                new ExportTarget(new FileLocation(Path.of("/tmp/x.json"))), OutputFormat.JSON_MONGO_SHELL, false, false)));
        assertTrue(export.isStale());
        // An export whose units are all stale gets a second warning after the connection warning.
        assertEquals(List.of("Connection " + gone + " no longer exists.", "All export units are stale."), export.getWarnings());
        for (MongoSource whole : List.of(new MongoSource(SourceType.DATABASE, gone, "tdb"), new MongoSource(SourceType.CONNECTION, gone, null))) {
            ExportTask wide = new ExportTask("stale " + whole.getSourceType(), false, false, "_", "/tmp", List.of(new JsonUnit(whole,
                    new ExportTarget(new FileLocation(Path.of("/tmp/x"))), OutputFormat.JSON_MONGO_SHELL, false, false)));
            // A database source is described by its database name, a connection-wide source by the
            // missing-connection placeholder, each followed by the arrow.
            assertTrue(wide.getDescription().contains(whole.getDatabase() == null ? "<Connection not found> \u2192" : "tdb \u2192"));
            assertNull(TaskRunner.getInstance().submit(wide));
        }
    }
}
