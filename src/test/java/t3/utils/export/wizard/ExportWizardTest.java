/*
 * Opens the export wizard on the main window without blocking, with a query placed on the system
 * clipboard, and steps it through its pages. It then checks what was parsed, which pages it routes
 * to and the export it starts. The database holds shop.orders with qty 0 to 3. Another test checks
 * that a rescan before unit creation collects the fields of every document for CSV and SQL.
 */
package t3.utils.export.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.listeners.AppController;
import t3.utils.background.Operation;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.ui.wizard.model.QuerySource;
import t3.utils.export.wizard.pages.format.ExportFormat;

/** The export wizard reads a query from the clipboard and exports it; page routing. */
class ExportWizardTest {

    static MongoServer server;
    static AppController app;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        server = MongoStandIn.start(0);
        app = new AppController(Display.getDefault());
        con = ConnectionManager.getInstance().connect(new ConnectionSettings("w", "127.0.0.1", server.getLocalAddress().getPort()));
        for (int i = 0; i < 4; i++) {
            con.getMongoDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("qty", i));
        }
    }

    @AfterAll
    static void stop() {
        app.getShell().dispose();
        ConnectionManager.getInstance().closeAll();
        server.shutdownNow();
    }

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
     * Puts the text on the clipboard before the dialog opens and sets the connection the query
     * uses; with blocking off, open returns at once so the test can drive the pages.
     */
    static WizardDialog open(ExportPages wizard, String clipboard) {
        Clipboard cb = new Clipboard(Display.getDefault());
        cb.setContents(new Object[] { clipboard }, new Transfer[] { TextTransfer.getInstance() });
        cb.dispose();
        wizard.state.connectionId = con.getId();
        WizardDialog dialog = wizard.createDialog(app.getShell());
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    void exportsAFindQueryFromTheClipboard(@TempDir Path dir) throws Exception {
        ExportPages wizard = new ExportPages(ExportFormat.CSV);
        // qty >= 1 matches 1, 2 and 3; sorting descending gives 3, 2, 1, and skip 1 with limit 1
        // leaves qty 2, with _id hidden.
        WizardDialog dialog = open(wizard, "use shop\ndb.orders.find({qty: {$gte: 1}}, {_id: 0}).sort({qty: -1}).skip(1).limit(1)");
        wizard.state.sourceType = QuerySource.FIND_QUERY;
        // Leaving the start page makes the wizard read the clipboard; pumping waits until it
        // reaches the find-query page.
        dialog.showPage(wizard.getNextPage(wizard.startPage));
        pump(() -> dialog.getCurrentPage() == wizard.findQueryPage);
        assertTrue(wizard.findQueryPage.isPageComplete());
        dialog.showPage(wizard.getNextPage(wizard.findQueryPage));
        wizard.state.outputPath = dir.toString();
        assertTrue(wizard.canFinish());
        int before = app.getOperations().getTasks().size();
        assertTrue(wizard.performFinish());
        dialog.close();
        // Finishing adds one task at the front of the manager's list, and that is the export to
        // wait on.
        Operation op = (Operation) app.getOperations().getTasks().get(0);
        assertEquals(before + 1, app.getOperations().getTasks().size());
        pump(op::isFinished);
        assertEquals("qty\n2\n", Files.readString(dir.resolve("orders.csv")));
    }

    @Test
    void unreadableClipboardShowsTheErrorPage() {
        ExportPages wizard = new ExportPages(ExportFormat.JSON);
        // The find is cut off mid-argument, so parsing fails and the wizard goes to the clipboard
        // error page with parsed left false.
        WizardDialog dialog = open(wizard, "db.orders.find({qty: ");
        wizard.state.sourceType = QuerySource.AGGREGATE_QUERY;
        dialog.showPage(wizard.getNextPage(wizard.startPage));
        pump(() -> dialog.getCurrentPage() == wizard.getPage("clipboard_error_page"));
        assertTrue(!wizard.state.parsed);
        dialog.close();
    }

    @Test
    void rescanTakesTheFieldsOfAllDocumentsForCsvAndSql() throws Exception {
        // The first document has only _id and a, and the second adds b, so only a scan of all
        // documents finds all three fields; a is 1.5 in one document and 2 in the other.
        List<Document> docs = List.of(new Document("_id", 1).append("a", 1.5), new Document("_id", 2).append("a", 2).append("b", "x"));
        con.getMongoDatabase("shop").getCollection("mixed").insertMany(docs);
        ExportWizardState state = new ExportWizardState();
        state.rescan = true;
        state.exportedItems.add(new t3.utils.export.items.CollectionExportItem(con.getId(), "shop", "mixed"));
        state.format = ExportFormat.CSV;
        assertEquals(List.of("_id", "a", "b"), ((t3.utils.export.unit.CsvUnit) state.createUnits().get(0)).getCsvOptions().fields);
        state.format = ExportFormat.SQL;
        t3.utils.export.unit.SqlUnit unit = (t3.utils.export.unit.SqlUnit) state.createUnits().get(0);
        t3.utils.tasks.export.jobs.writers.SqlDocumentWriter writer = new t3.utils.tasks.export.jobs.writers.SqlDocumentWriter("t", unit.getSqlOptions());
        java.io.StringWriter out = new java.io.StringWriter();
        writer.begin(out);
        for (Document d : docs) {
            writer.write(d);
        }
        // The second document gets a value for each of the three columns, and the writer reports
        // no warnings despite a's mixed number types.
        assertTrue(out.toString().contains("VALUES (2, '2', 'x');"), out.toString());
        assertEquals(List.of(), writer.getWarnings());
    }

    @Test
    void pagesRouteByFormatAndSource() {
        ExportPages wizard = new ExportPages(ExportFormat.COLLECTION);
        wizard.addPages();
        for (String name : List.of("aggregate_query_page", "find_query_page", "clipboard_error_page", "conn_tree_selection_page")) {
            assertNotNull(wizard.getPage(name), name);
        }
        // With no source type set, the start page leads to the connection tree.
        assertSame(wizard.connectionTreePage, wizard.getNextPage(wizard.startPage));
        wizard.state.sourceType = QuerySource.AGGREGATE_QUERY;
        // An aggregate source goes through clipboard loading, then the query page, then, for the
        // COLLECTION format, the collection page, which ends the chain.
        assertSame(wizard.clipboardLoadingPage, wizard.getNextPage(wizard.startPage));
        assertSame(wizard.queryPage, wizard.getNextPage(wizard.aggregateQueryPage));
        assertSame(wizard.aggregateQueryPage, wizard.queryPage.getPreviousPage());
        assertSame(wizard.collectionPage, wizard.queryPage.getNextPage());
        assertSame(wizard.queryPage, wizard.collectionPage.getPreviousPage());
        assertNull(wizard.collectionPage.getNextPage());
        wizard.state.format = ExportFormat.JSON;
        // For JSON the query page is the last page.
        assertNull(wizard.queryPage.getNextPage());

        // A wizard built from an ExportInput that already names the connection goes straight from
        // the start page to the query page and has no find-query page.
        ExportWizard quick = new ExportWizard(new t3.utils.export.ui.wizard.model.ExportInput(List.of(), con.getId()));
        quick.addPages();
        assertSame(quick.queryPage, quick.getNextPage(quick.startPage));
        assertNull(quick.getPage("find_query_page"));
    }
}
