/*
 * Drives an IndexesPanel against an in-memory MongoServer. Before each test the collection "ix" in
 * database "db" is dropped and refilled with two documents and indexes on a ascending and b
 * descending, so the panel starts with _id_, a_1 and b_-1. Tests press buttons and call listeners
 * directly, then check the panel's list, its message text and the server's own index list. A
 * dialog the panel opens is answered by a timer that answerNextDialog queues beforehand, and the
 * timer records each dialog's title in dialogs.
 */
package t3.dataman.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;

/** The index manager panel on the stand-in's indexes. */
class IndexesPanelTest
{
    /**
     * Started once for the class, shared by every test and stopped after all of them.
     */
    static MongoServer server;
    static Connection cnn;
    static Display display;
    MongoCollection<Document> coll;
    IndexesPanel panel;
    /**
     * JUnit makes a new test instance for each test method by default, so this list starts empty
     * in every test.
     */
    final List<String> dialogs = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 lets the server pick a free port, and the connection reads the real port back
        // from its address.
        server = stubs.MongoStandIn.start(0);
        cnn = ConnectionManager.getInstance().connect(new ConnectionSettings("ix", "127.0.0.1", server.getLocalAddress().getPort()));
        display = Display.getDefault();
    }

    @AfterAll
    static void stop()
    {
        server.shutdownNow();
    }

    @BeforeEach
    void open()
    {
        coll = cnn.getMongoDatabase("db").getCollection("ix");
        // Dropping first gives every test the same three indexes, whatever an earlier test created
        // or deleted.
        coll.drop();
        coll.insertMany(List.of(new Document("a", 1).append("b", "x"), new Document("a", 2).append("t", "y")));
        coll.createIndex(new Document("a", 1));
        coll.createIndex(new Document("b", -1));
        panel = new IndexesPanel(new Shell(display), cnn, "db", "ix");
    }

    /** Presses the default button (or closes) the next dialog that opens, noting its title. */
    void answerNextDialog()
    {
        // This must be queued before the action that opens a modal dialog, because the dialog's
        // own event loop is what runs the timer 200 ms later.
        display.timerExec(200, () -> {
            for (Shell s : display.getShells()) {
                // Only showing child shells count, so the panel's parentless test shell is never
                // answered.
                if (s.getParent() != null && s.isVisible()) {
                    dialogs.add(s.getText());
                    // Pressing the default button accepts the dialog; a dialog without one is
                    // dismissed by closing it.
                    Button ok = s.getDefaultButton();
                    if (ok != null) {
                        ok.notifyListeners(SWT.Selection, new Event());
                    }
                    else {
                        s.close();
                    }
                }
            }
        });
    }

    t3.utils.document.FieldNode field(String name)
    {
        // Selects the named field in the panel's field model and returns the node the model then
        // reports as selected.
        panel.fieldModel.selectField(name);
        return panel.fieldModel.getSelectedField();
    }

    void click(Button b)
    {
        // The selection is flipped first so the listener sees the new state, as it would after a
        // real click on a check button.
        b.setSelection(!b.getSelection());
        b.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void listsDeletesAndCreatesIndexes()
    {
        List<String> names = new ArrayList<>(List.of(panel.indexList.getItems()));
        assertEquals(List.of("_id_", "a_1", "b_-1"), names.stream().sorted().toList());
        // The list is not sorted (the check above sorts a copy), so the position of a_1 is looked
        // up.
        int i = names.indexOf("a_1");
        panel.indexList.setSelection(i);
        panel.indexList.notifyListeners(SWT.Selection, new Event());
        // Selecting an index shows its key pattern in the field table, here "a : 1" for a
        // ascending.
        assertEquals("a : 1", panel.fieldTable.getItem(0).getText());
        new DeleteIndexListener(panel).widgetSelected(null);
        names.remove("a_1");
        assertEquals(names, List.of(panel.indexList.getItems()));
        // The selection moves to the previous entry, or to the first one when a_1 was first: with
        // i = 1 it lands on names.get(0).
        assertEquals(names.get(Math.max(0, i - 1)), panel.indexList.getSelection()[0]);
        // Only _id_ and b_-1 remain on the server.
        assertEquals(2, coll.listIndexes().into(new ArrayList<>()).size());
        // a new TTL index on a
        panel.indexManager.addField(field("a"));
        click(panel.expireCheckbox);
        // The expire text is read as whole seconds, so "3600" gives 3600L.
        panel.expireText.setText("3600");
        assertEquals(3600L, panel.indexManager.getExpireAfter());
        panel.nameText.setText("ttl");
        panel.createIndex();
        assertEquals("Index ttl created", panel.getMessage());
        Document ttl = coll.listIndexes().into(new ArrayList<Document>()).stream().filter(d -> d.get("name").equals("ttl")).findFirst().get();
        assertEquals(3600L, ((Number) ttl.get("expireAfterSeconds")).longValue());
        // Dropped outside the panel, so its list still shows b_-1.
        coll.dropIndex("b_-1");
        // deleting an index dropped meanwhile shows the server's error in the panel
        panel.indexList.setSelection(new String[] {"b_-1"});
        panel.indexList.notifyListeners(SWT.Selection, new Event());
        new DeleteIndexSelectNextListener(panel).widgetSelected(null);
        assertTrue(panel.getMessage().startsWith("Failed to delete index: "), panel.getMessage());
        new RefreshIndexListener(panel).widgetSelected(null);
        // After refreshing with b_-1 selected, the list no longer holds the entry the server has
        // lost.
        panel.indexList.setSelection(new String[] {"b_-1"});
        new RefreshIndexListener(panel).widgetSelected(null);
        assertFalse(List.of(panel.indexList.getItems()).contains("b_-1"));
        // Reloading rebuilds the list from the server, where only _id_ and ttl are left.
        new ReloadIndexesListener(panel).widgetSelected(null);
        assertEquals(List.of("_id_", "ttl"), List.of(panel.indexList.getItems()).stream().sorted().toList());
    }

    @Test
    void ttlParsing()
    {
        click(panel.expireCheckbox);
        assertTrue(panel.expireText.getEnabled());
        panel.expireText.setText("12");
        assertEquals(12L, panel.indexManager.getExpireAfter());
        // "12s" is not a whole number, so no expiry is reported.
        panel.expireText.setText("12s");
        assertNull(panel.indexManager.getExpireAfter());
        panel.expireText.setText("7");
        // Unchecking disables the text and drops the expiry even though the text still holds "7".
        click(panel.expireCheckbox);
        assertFalse(panel.expireText.getEnabled());
        assertNull(panel.indexManager.getExpireAfter());
    }

    @Test
    void sparseWithPartialWarnsButKeepsFlag()
    {
        // With the partial option off, enabling sparse opens no dialog.
        click(panel.sparseButton);
        assertTrue(panel.indexManager.isSparse());
        assertTrue(dialogs.isEmpty());
        click(panel.sparseButton);
        click(panel.partialButton);
        // Queued before the click that opens the sparse warning.
        answerNextDialog();
        click(panel.sparseButton);
        assertEquals(List.of("Sparse Index"), dialogs);
        assertTrue(panel.indexManager.isSparse());
    }

    @Test
    void allTextFieldsRemovesPickedFieldsAndPartialFilterIsChecked()
    {
        // The first field in the model is the all-text-fields entry, which enters the definition
        // as "$**".
        panel.indexManager.addField(panel.fieldModel.getFields().get(0));
        assertEquals("$**", panel.indexManager.getDefinition().get(0).getName());
        answerNextDialog();
        new AllTextFieldsListener(panel).widgetSelected(null);
        assertEquals(List.of("Pick Fields"), dialogs);
        assertEquals(IndexFieldModel.ALL_TEXT_FIELDS, panel.fieldModel.getSelectedField().getName());
        click(panel.partialButton);
        // Malformed JSON: createIndex reports the parse error in the message.
        panel.partialText.setText("{a: {$gt: }");
        panel.createIndex();
        assertTrue(panel.getMessage().startsWith("Invalid partial filter: Unexpected character '}'"), panel.getMessage());
        // the stand-in has no wildcard text index: only the definition is checked for "$**"
        panel.indexManager.removeIndex("$**");
        panel.indexManager.addField(field("b"));
        click(panel.partialButton);
        panel.partialText.setText("{a: {$gt: 1}}");
        panel.createIndex();
        // The name is built from the key pattern, b ascending giving "b_1".
        assertEquals("Index b_1 created", panel.getMessage());
    }
}
