/*
 * Adds two menu commands working on a collection of the application's current connection, each
 * first asking for a database.collection namespace. Viewing loads up to a fixed number of
 * documents once and opens a viewer whose format can be switched, each switch re-rendering the
 * same list. Editing loads the collection's first document, shows it as indented mongo shell JSON,
 * and on OK parses the text back and replaces the stored document with the same _id. Failures to
 * save are logged and shown in an error dialog.
 */
package t3.utils.jsonview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.dataman.listeners.AppController;
import t3.utils.connman.Connection;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.settings.SettingsStore;

/**
 * Opens the JSON viewer and editor on documents of a collection of the main window's connection,
 * until the documents view opens them itself.
 */
public final class DocumentJsonDialogs {
    /**
     * Cap on the documents the viewer loads; find has no sort, so which documents come first is up
     * to the server.
     */
    private static final int MAX_DOCUMENTS = 100;

    private DocumentJsonDialogs() {
    }

    /** Adds "View Documents as JSON..." and "Edit Document as JSON..." to the menu. */
    public static void addMenuItems(Menu menu, AppController app) {
        // Shell and connection are read when the item is chosen, not when the menu is built, so
        // the connection in use at that moment is taken.
        item(menu, "View Documents as &JSON...", () -> view(app.getShell(), app.getConnection()));
        item(menu, "Edit Document as JS&ON...", () -> edit(app.getShell(), app.getConnection()));
    }

    private static void item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
    }

    /** Renders documents in the format, with the settings' indent. */
    public static String render(List<Document> documents, ExportFormat format) {
        int indent = SettingsStore.getInstance().getIndentSize();
        JsonWriterSettings.Builder settings = JsonWriterSettings.builder();
        // Mongoexport output is relaxed and not indented, so each document is one line; every
        // other format is indented with the settings' indent size in spaces, say 2 for two-space
        // nesting, in shell mode for mongo shell format and relaxed otherwise.
        if (format == ExportFormat.JSON_MONGOEXPORT) {
            settings.outputMode(JsonMode.RELAXED);
        } else {
            settings.outputMode(format == ExportFormat.JSON_MONGO_SHELL ? JsonMode.SHELL : JsonMode.RELAXED)
                    .indent(true).indentCharacters(" ".repeat(indent));
        }
        JsonWriterSettings writerSettings = settings.build();
        StringBuilder out = new StringBuilder();
        for (Document document : documents) {
            out.append(document.toJson(writerSettings)).append('\n');
        }
        return out.toString();
    }

    private static MongoCollection<Document> askCollection(Shell shell, Connection connection) {
        if (connection == null) {
            DialogUtils.showMessage(shell, "JSON", "Not connected.");
            return null;
        }
        // The dot must come after at least one character, so ".docs" is refused; the split below
        // uses the first dot, so "db.a.b" names database "db" and collection "a.b".
        InputDialog input = new InputDialog(shell, "JSON", "Collection (database.collection):", "test.docs",
                s -> s.indexOf('.') > 0 ? null : "Write database.collection");
        if (input.open() != Window.OK) {
            return null;
        }
        String ns = input.getValue();
        int dot = ns.indexOf('.');
        return connection.getMongoDatabase(ns.substring(0, dot)).getCollection(ns.substring(dot + 1));
    }

    /** Shows the collection's first documents in the viewer, in the format kept in the settings. */
    public static void view(Shell shell, Connection connection) {
        MongoCollection<Document> collection = askCollection(shell, connection);
        if (collection == null) {
            return;
        }
        // The documents are fetched once into a list that the exporter reuses, so changing format
        // in the viewer does not query again.
        List<Document> documents = collection.find().limit(MAX_DOCUMENTS).into(new ArrayList<>());
        ExportFormat format = SettingsStore.getInstance().getJsonViewFormat();
        Function<ExportFormat, String> exporter = f -> render(documents, f);
        JsonDocViewerDialog dialog = new JsonDocViewerDialog(shell, format, exporter);
        dialog.setTitle(collection.getNamespace().getFullName());
        dialog.setText(exporter.apply(format));
        dialog.open();
    }

    /** Edits the collection's first document; OK replaces it with the edited text. */
    public static void edit(Shell shell, Connection connection) {
        MongoCollection<Document> collection = askCollection(shell, connection);
        // No collection, or a collection with no documents, ends the command without opening the
        // editor.
        Document original = collection == null ? null : collection.find().first();
        if (original == null) {
            return;
        }
        JsonDocEditorDialog dialog = new JsonDocEditorDialog(shell, new JsonValidator(), 0, 0);
        dialog.setTitle("Edit " + collection.getNamespace().getFullName());
        // Trim drops the newline render adds after each document.
        dialog.setText(render(List.of(original), ExportFormat.JSON_MONGO_SHELL).trim());
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            Document edited = DocumentConverter.toDocument(new DocumentParser().parse(dialog.getText(), false));
            // The document is found by the _id it had when loaded, not by any _id in the edited
            // text.
            collection.replaceOne(Filters.eq("_id", original.get("_id")), edited);
        } catch (JsonValidationException | RuntimeException e) {
            Logger.error(e, "Saving the edited document failed");
            DialogUtils.showError(shell, "Edit Document", e.getMessage());
        }
    }
}
