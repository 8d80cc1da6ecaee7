/*
 * Runs IntelliShellComposite end to end inside a full AppController window connected to an
 * in-memory MongoServer, and skips the class unless mongosh is installed under node_modules. All
 * tests share one shell tab and its server data and run in @Order order, so later tests read the
 * people documents that scriptRunsIntoResultTabs inserts. Execution is asynchronous: each step
 * starts work, then pump spins the SWT event loop until a condition holds or 30 seconds pass. A
 * self-rescheduling timer from closeDialogs dismisses dialogs for the whole run and records their
 * titles, while finishWizard drives the export wizard on its own.
 */
package t3.dataman.intellishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.utils.components.ComponentContext;
import t3.utils.prefs.AppPreferences;
import t3.utils.settings.SettingsStore;
import t3.utils.swt.ResultTabFolder;

/** The IntelliShell jobs through the tab the main window opens, against the stand-in and mongosh. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntelliShellCompositeTest {
    static MongoServer server;
    static Display display;
    static AppController app;
    /**
     * The IntelliShell tab under test, not an SWT Shell.
     */
    static IntelliShellComposite shell;
    /** Titles of the dialogs closed by the dialog closer. */
    static final List<String> dialogs = new ArrayList<>();
    /**
     * When set, closeDialogs types it into a dialog's first text field and presses OK; when null,
     * dialogs are only closed.
     */
    static String bookmarkName;

    @BeforeAll
    static void open() {
        // A failed assumption in @BeforeAll marks every test in the class as skipped.
        assumeTrue(Files.isExecutable(Path.of("node_modules/.bin/mongosh")), "mongosh not installed");
        server = MongoStandIn.start(0);
        display = Display.getDefault();
        // The port goes into the settings before the controller connects, since connect reads it
        // from there.
        SettingsStore.getInstance().set("mongo.port", String.valueOf(server.getLocalAddress().getPort()));
        app = new AppController(display);
        app.getShell().open();
        app.connect();
        // The connection is made in the background, so the loop runs until it appears.
        pump(() -> app.getConnection() != null);
        shell = app.openIntelliShell();
        // The first toolbar item becoming enabled is taken as the shell being ready to run
        // scripts.
        pump(() -> shell.toolBar.getItems()[0].getEnabled());
        // Started once; it keeps rescheduling itself.
        closeDialogs();
    }

    @AfterAll
    static void close() {
        // app is still null when the mongosh check skipped the class before the window was built.
        if (app != null) {
            app.getShell().dispose();
            app.getConnectionManager().closeAll();
            server.shutdownNow();
        }
    }

    static void pump(BooleanSupplier done) {
        // readAndDispatch returns false when no event is waiting, and sleep then blocks until one
        // arrives; the condition is checked again at the end so a timeout fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** Closes every dialog that opens (answering a name prompt with bookmarkName), noting its title. */
    static void closeDialogs() {
        // Runs every 100 ms while the main window lives, including inside any modal dialog's event
        // loop.
        display.timerExec(100, () -> {
            for (Shell s : display.getShells()) {
                // Skips the main window, hidden and parentless shells, and wizard dialogs, which
                // finishWizard handles instead.
                if (s != app.getShell() && s.isVisible() && s.getParent() != null && !(s.getData() instanceof org.eclipse.jface.wizard.WizardDialog)) {
                    dialogs.add(s.getText());
                    List<Control> all = controls(s);
                    all.stream().filter(c -> c instanceof Text).findFirst().ifPresent(t -> ((Text) t).setText(bookmarkName == null ? "" : bookmarkName));
                    Button ok = (Button) all.stream().filter(c -> c instanceof Button && ((Button) c).getText().equals("OK")).findFirst().orElse(null);
                    // OK is pressed only when a name is given; otherwise the dialog is closed,
                    // which cancels a name prompt.
                    if (ok != null && bookmarkName != null) {
                        ok.notifyListeners(SWT.Selection, new Event());
                    } else if (!s.isDisposed()) {
                        s.close();
                    }
                }
            }
            // Rescheduling stops once the main window is disposed.
            if (!app.getShell().isDisposed()) {
                closeDialogs();
            }
        });
    }

    /**
     * Collects all descendants depth first, each parent before its children.
     */
    static List<Control> controls(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            all.add(c);
            if (c instanceof Composite) {
                all.addAll(controls((Composite) c));
            }
        }
        return all;
    }

    static ResultTabFolder results() {
        return (ResultTabFolder) controls(shell).stream().filter(c -> c instanceof ResultTabFolder).findFirst().get();
    }

    static List<String> tabTitles() {
        // Titles are trimmed before comparison.
        return Arrays.stream(results().getItems()).map(i -> i.getText().trim()).collect(Collectors.toList());
    }

    static void run(String script, Runnable action) {
        shell.getEditor().setText(script);
        action.run();
        // Waits until the shell reports it has stopped executing.
        pump(() -> !shell.executing);
    }

    /** Runs the export wizard, once it shows, to its output page and finishes it into the folder. */
    static void finishWizard(Path dir) {
        // Posted to the event loop and re-posted until a wizard with a current page exists, since
        // exportResults opens the wizard modally and this runs inside its loop.
        display.asyncExec(() -> {
            for (Shell s : display.getShells()) {
                if (s.getData() instanceof org.eclipse.jface.wizard.WizardDialog
                    && ((org.eclipse.jface.wizard.WizardDialog) s.getData()).getCurrentPage() != null) {
                    org.eclipse.jface.wizard.WizardDialog d = (org.eclipse.jface.wizard.WizardDialog) s.getData();
                    t3.utils.export.wizard.ExportWizard w = (t3.utils.export.wizard.ExportWizard) d.getCurrentPage().getWizard();
                    // Moves to the page after the first, sets the output folder, finishes, then
                    // closes the shell so the modal open returns.
                    d.showPage(w.getNextPage(d.getCurrentPage()));
                    w.state.outputPath = dir.toString();
                    w.performFinish();
                    s.close();
                    return;
                }
            }
            finishWizard(dir);
        });
    }

    @Test
    @Order(1)
    void shellStartsAndConnects() {
        // The first result tab holds the greeting the shell prints once it is connected.
        CTabItem first = results().getItem(0);
        assertTrue(controls((Composite) first.getControl()).stream()
                .anyMatch(c -> c instanceof org.eclipse.swt.custom.StyledText
                        && ((org.eclipse.swt.custom.StyledText) c).getText().contains("Connected: you can now execute commands")));
    }

    @Test
    @Order(2)
    void scriptRunsIntoResultTabs() {
        run("db.people.insertMany([{name: 'ann', age: 31}, {name: 'bob', age: 42}])\n"
                + "db.people.find({age: {$gt: 35}})\n"
                + "db.people.aggregate([{$group: {_id: null, n: {$sum: 1}}}])\n"
                + "show collections\n", shell::executeScript);
        // One tab per statement, titled by kind: insertMany gives "Document", find "Find",
        // aggregate "Aggregate" and show collections "Text".
        assertEquals(List.of("Document", "Find", "Aggregate", "Text"), tabTitles());
        results().setSelection(1);
        // The Find tab matches age above 35, so it holds only bob.
        pump(() -> shell.getActiveResultView().getDocuments().size() == 1);
    }

    @Test
    @Order(3)
    void statementAtCursorAndSelection() {
        shell.getEditor().setText("db.people.countDocuments({})\ndb.people.find({name: 'ann'})\n");
        // The first line "db.people.countDocuments({})" is 28 characters, so the second line
        // starts at offset 29 and offset 40 falls inside the find, which alone runs.
        shell.getEditor().getSourceViewer().getTextWidget().setCaretOffset(40);
        shell.executeAtCursor();
        pump(() -> !shell.executing && tabTitles().equals(List.of("Find")));
        // Offsets 0 to 28 cover exactly the countDocuments statement, whose result is a Text tab.
        shell.getEditor().getSourceViewer().getTextWidget().setSelection(0, 28);
        shell.executeSelection();
        pump(() -> !shell.executing && tabTitles().equals(List.of("Text")));
    }

    @Test
    @Order(4)
    void syntaxErrorsAndEmptyScriptsAreRefused() {
        dialogs.clear();
        shell.getEditor().setText("db.people.find({name: 'ann'\n");
        shell.executeScript();
        // The unclosed parenthesis is refused with a dialog instead of being run.
        pump(() -> dialogs.contains("Script contains errors"));
        shell.getEditor().setText("// nothing\n");
        shell.executeScript();
        // A script that is only a comment has nothing to run.
        pump(() -> dialogs.contains("Script contains no executable commands"));
        assertFalse(shell.executing);
    }

    /** A line break only inside a comment still ends a statement: the script runs, split there. */
    @Test
    @Order(4)
    void fatalErrorRuleKeepsCommentLineBreaks() {
        dialogs.clear();
        // The line break inside the block comment splits the script into two finds, giving two
        // Find tabs and no dialog.
        run("db.people.find({name: 'ann'}) /* first\n */ db.people.find({name: 'bob'})", shell::executeScript);
        assertEquals(List.of("Find", "Find"), tabTitles());
        assertTrue(dialogs.isEmpty(), dialogs.toString());
    }

    @Test
    @Order(5)
    void terminatedShellRestarts() {
        // Acts as if the shell process ended: the toolbar disables and a restart is offered.
        shell.onShellTerminated();
        pump(() -> !shell.toolBar.getItems()[0].getEnabled());
        assertEquals(RestartState.RESTART, shell.restartState);
        shell.restartShell();
        pump(() -> shell.toolBar.getItems()[0].getEnabled() && shell.restartState == RestartState.NONE);
        run("db.people.countDocuments({})", shell::executeScript);
        assertEquals(List.of("Text"), tabTitles());
        // a restart whose shell cannot start shows why
        SettingsStore.getInstance().set("mongo.shell", "target");
        try {
            dialogs.clear();
            shell.restartShell();
            pump(() -> dialogs.stream().anyMatch(t -> t.startsWith("Unable to restart shell")));
        } finally {
            // The setting is cleared and the shell restarted even on failure, so later tests get a
            // working shell.
            SettingsStore.getInstance().set("mongo.shell", null);
            shell.restartShell();
            pump(() -> shell.toolBar.getItems()[0].getEnabled() && shell.restartState == RestartState.NONE);
        }
    }

    @Test
    @Order(6)
    void togglesAreKeptInThePreferences() {
        // Each toggle flips the stored preference; every toggle runs twice so the preference ends
        // as it started.
        boolean raw = AppPreferences.getInstance().getUiSettings().isRawShellMode();
        shell.toggleRawShellMode();
        assertEquals(!raw, AppPreferences.getInstance().getUiSettings().isRawShellMode());
        run("db.people.find({})", shell::executeScript);
        // In raw mode the output lands in a single "Shell Output" tab.
        assertEquals(List.of("Shell Output"), tabTitles());
        shell.toggleRawShellMode();
        boolean retain = AppPreferences.getInstance().getUiSettings().isRetainTabs();
        shell.toggleRetainTabs();
        assertEquals(!retain, AppPreferences.getInstance().getUiSettings().isRetainTabs());
        shell.toggleRetainTabs();
        boolean suggest = AppPreferences.getInstance().getUiSettings().isAutoSuggest();
        shell.toggleAutoSuggest();
        assertEquals(!suggest, AppPreferences.getInstance().getUiSettings().isAutoSuggest());
        shell.toggleAutoSuggest();
    }

    /** Inside an aggregate's pipeline the editor offers the stage operators and the collection's "$" fields. */
    @Test
    @Order(7)
    void aggregateStagesAreCompleted() {
        shell.getEditor().setText("db.people.aggregate([{$");
        List<String> names = Arrays.stream(shell.getEditor().getContentAssistProcessor()
                .computeCompletionProposals(shell.getEditor().getSourceViewer(), 23)).map(p -> p.getDisplayString()).toList();
        // "$name" and "$age" are the fields of the people documents inserted earlier.
        assertTrue(names.containsAll(List.of("$match", "$group", "$name", "$age")), names.toString());
    }

    @Test
    @Order(8)
    void visualQueryBuilderInsertsAFind() {
        shell.getEditor().setText("");
        shell.toggleQueryBuilder();
        // The first Combo in the builder lists collections and fills in the background, hence the
        // wait for "people".
        Combo collections = (Combo) controls(shell.visQueryBuilder).stream().filter(c -> c instanceof Combo).findFirst().get();
        pump(() -> Arrays.asList(collections.getItems()).contains("people"));
        collections.setText("people");
        shell.visQueryBuilder.insertQuery();
        assertTrue(shell.getEditor().getText().startsWith("db.getCollection(\"people\").find("), shell.getEditor().getText());
        shell.toggleQueryBuilder();
    }

    @Test
    @Order(9)
    void runsAreRecordedInTheHistory() {
        run("db.people.find({age: 31})", shell::executeScript);
        // The history is searched by the exact script text.
        assertFalse(ScriptHistoryStore.getInstance().findItems("db.people.find({age: 31})").isEmpty());
    }

    @Test
    @Order(10)
    void bookmarksAreNamedOnceEach() {
        shell.getEditor().setText("db.people.find({age: 42})");
        // Names the first bookmark through the name prompt.
        bookmarkName = "forty-two";
        shell.bookmarkScript(shell.createScriptItem());
        pump(() -> IntelliShellComposite.bookmarks.findByName("forty-two") != null);
        bookmarkName = null;
        dialogs.clear();
        // Bookmarking the same script again, with no name supplied, brings an "Existing bookmark"
        // dialog.
        shell.bookmarkScript(shell.createScriptItem());
        pump(() -> dialogs.contains("Existing bookmark"));
    }

    @Test
    @Order(11)
    void scriptsAreSavedAndOpened(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("script.js");
        shell.getEditor().setText("db.people.find({})");
        // With a file path set, saveScript writes the editor text to that file and clears the
        // dirty flag.
        shell.setFilePath(file.toString());
        app.saveScript(shell);
        assertEquals("db.people.find({})", Files.readString(file));
        assertFalse(shell.isDirty());
        // The given content is loaded as-is apart from line ends: CRLF becomes LF.
        shell.loadContent(file.toString(), "db.other.find()\r\n");
        assertEquals("db.other.find()\n", shell.getEditor().getText());
    }

    @Test
    @Order(12)
    void commentAndFormat() {
        shell.getEditor().setText("db.c.find({a:1,b:{c:2}})");
        shell.toggleComment();
        // The comment marker is added with no space after it.
        assertEquals("//db.c.find({a:1,b:{c:2}})", shell.getEditor().getText());
        shell.toggleComment();
        shell.formatScript();
        // Formatting spaces the comma between a and b and appends a semicolon.
        assertEquals("db.c.find({a:1, b:{c:2}});", shell.getEditor().getText());
    }

    /** Tab indents the selected lines, again on a second press; Shift+Tab outdents them. */
    @Test
    @Order(12)
    void tabIndentsAndShiftTabOutdents() {
        StyledText text = shell.getEditor().getSourceViewer().getTextWidget();
        // One indent unit is the configured tab width in spaces; two presses add two units to each
        // selected line, the already indented "  b" included.
        String unit = " ".repeat(SettingsStore.getInstance().getTabWidth());
        shell.getEditor().setText("a\n  b");
        text.selectAll();
        pressTab(text, 0);
        pressTab(text, 0);
        assertEquals(unit + unit + "a\n" + unit + unit + "  b", text.getText());
        pressTab(text, SWT.SHIFT);
        pressTab(text, SWT.SHIFT);
        assertEquals("a\n  b", text.getText());
    }

    static void pressTab(StyledText text, int stateMask) {
        Event key = new Event();
        key.keyCode = SWT.TAB;
        key.stateMask = stateMask;
        // Sent straight to the StyledText as a VerifyKey event, the path its key handling listens
        // on.
        text.notifyListeners(ST.VerifyKey, key);
    }

    @Test
    @Order(14)
    void stateIsSavedAndRestored() {
        shell.getEditor().setText("db.people.find({name: 'bob'})");
        // The snapshot is taken with retain tabs on; the original tab is then switched back and
        // put in raw mode, so the restored tab must carry its own settings.
        shell.toggleRetainTabs();
        IntelliShellSnapshot snapshot = shell.createSnapshot();
        shell.toggleRetainTabs();
        shell.toggleRawShellMode();
        IntelliShellComposite restored = snapshot.createTab(new ComponentContext("parent", app.getTabFolder(), "appWindow", app));
        try {
            assertEquals("db.people.find({name: 'bob'})", restored.getEditor().getText());
            assertTrue((Boolean) snapshot.get("retainPreviousTabs"));
            // The restored tab works on the "test" database.
            assertEquals("test", restored.getDatabaseName());
            // The duplicate runs as its buttons show: results retained, not raw (as the other tab now is).
            pump(() -> restored.toolBar.getItems()[0].getEnabled());
            // Two runs with results retained leave two Find tabs.
            for (int i = 0; i < 2; i++) {
                restored.executeScript();
                pump(() -> !restored.executing);
            }
            ResultTabFolder folder = (ResultTabFolder) controls(restored).stream().filter(c -> c instanceof ResultTabFolder).findFirst().get();
            assertEquals(List.of("Find", "Find"), Arrays.stream(folder.getItems()).map(i -> i.getText().trim()).toList());
        } finally {
            // The duplicate is disposed and raw mode switched back for the following tests.
            restored.dispose();
            shell.toggleRawShellMode();
        }
    }

    @Test
    @Order(15)
    void resultsAreExported(@TempDir Path dir) throws Exception {
        run("db.people.find({name: 'bob'})", shell::executeScript);
        // Selects the bob result so the export has one document to write.
        results().setSelection(0);
        pump(() -> shell.getActiveResultView().getDocuments().size() == 1);
        // Queued before exportResults, because the wizard opens modally and blocks this thread.
        finishWizard(dir);
        shell.exportResults();
        // The output file is named after the collection.
        Path file = dir.resolve("people.json");
        pump(() -> Files.exists(file) && file.toFile().length() > 0);
        assertTrue(Files.readString(file).contains("bob"), Files.readString(file));
    }
}
