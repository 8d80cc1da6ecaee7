/*
 * Adds the Tools menu entries for export, import and restore, and starts their jobs. Each export
 * entry opens the wizard of one format, preset with the current connection's id. The import and
 * restore entries first require a connection and ask for their inputs. They then create an
 * Operation through the application's operation list, start the work on a separate named thread,
 * and return the Operation at once, so progress is reported through it rather than through the
 * menu.
 */
package t3.utils.export;

import java.io.File;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.listeners.AppController;
import t3.sqlnosql.SqlContext;
import t3.sqlnosql.config.ConnectionConfig;
import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.DaemonThread;
import t3.utils.background.Operation;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionProvider;
import t3.utils.export.wizard.ExportPages;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.resultset.SqlQuerySource;
import t3.utils.transfer.jsonimport.dump.CollectionWriter;
import t3.utils.transfer.jsonimport.task.DocumentImportTask;
import utils.jsonimport.ImportFactory;
import utils.jsonimport.ImportOutputParser;
import utils.jsonimport.ToolOutputTracker;

/**
 * The main window's entries for export and import: the export wizard of each format, a JSON file or
 * the rows of an SQL query imported into a collection, and a mongodump folder restored through mongorestore.
 */
public final class ExportMenu {

    /**
     * Only static methods; no instances are made.
     */
    private ExportMenu() {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app) {
        // A cascade item whose submenu holds one entry per export format, in the order of
        // ExportFormat.values().
        MenuItem export = new MenuItem(app.getToolsMenu(), SWT.CASCADE);
        export.setText("Export");
        Menu formats = new Menu(export);
        export.setMenu(formats);
        for (ExportFormat format : ExportFormat.values()) {
            MenuItem mi = new MenuItem(formats, SWT.PUSH);
            mi.setText(format.getDescriptionTitle() + "...");
            mi.addListener(SWT.Selection, e -> {
                ExportPages wizard = new ExportPages(format);
                // The wizard gets the connection id read when the item is chosen; with no
                // connection it gets null and still opens.
                wizard.state.connectionId = app.getConnection() == null ? null : app.getConnection().getId();
                wizard.open(app.getShell());
            });
        }
        item(app, "Import JSON...", () -> {
            FileDialog fd = new FileDialog(app.getShell(), SWT.OPEN);
            fd.setFilterExtensions(new String[] { "*.json", "*" });
            String file = fd.open();
            // Cancelling the file dialog skips the question. The suggested target is "test." plus
            // the file name without a trailing ".json", so "people.json" suggests "test.people".
            String target = file == null ? null : ask(app, "Import JSON", "Target (database.collection):",
                "test." + new File(file).getName().replaceAll("\\.json$", ""));
            // Null here means the file dialog or the input dialog was cancelled.
            if (target != null) {
                importJson(app, file, target);
            }
        });
        item(app, "Import from SQL...", () -> {
            // The JDBC URL and user come from the settings, with defaults. The password starts
            // empty, the query starts as "SELECT * FROM ", and the target as "test.fromsql".
            t3.utils.settings.SettingsStore settings = t3.utils.settings.SettingsStore.getInstance();
            String[] values = { settings.get("sql.url", "jdbc:postgresql://127.0.0.1:5432/postgres"),
                settings.get("sql.user", "postgres"), "", "SELECT * FROM ", "test.fromsql" };
            // The dialog writes the edited fields back into values only on OK, so the indexes here
            // follow its label order: URL, user, password, query, target.
            if (new SqlImportDialog(app.getShell(), values).open() == Window.OK) {
                importSql(app, new ConnectionConfig(values[0], values[1], values[2]), values[3], values[4]);
            }
        });
        item(app, "Restore Dump...", () -> {
            String dir = new DirectoryDialog(app.getShell()).open();
            if (dir != null) {
                restore(app, dir);
            }
        });
    }

    /**
     * Adds a push item to the Tools menu that refuses to run its action, with an error dialog,
     * while there is no connection.
     */
    private static void item(AppController app, String text, Runnable action) {
        MenuItem mi = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        mi.setText(text);
        mi.addListener(SWT.Selection, e -> {
            if (app.getConnection() == null) {
                DialogUtils.showError(app.getShell(), text, "Not connected");
                return;
            }
            action.run();
        });
    }

    private static String ask(AppController app, String title, String message, String initial) {
        // The validator accepts one or more non-dot characters, a dot, then non-space characters.
        // "test.people" passes; "people" or ".x" shows the hint and disables OK.
        InputDialog d = new InputDialog(app.getShell(), title, message, initial,
            t -> t.matches("[^.]+\\.\\S+") ? null : "Give database.collection");
        // Returns null on cancel, so callers treat null as "do nothing".
        return d.open() == Window.OK ? d.getValue() : null;
    }

    /** Imports the JSON file into the collection "database.collection" on the main connection. */
    public static Operation importJson(AppController app, String file, String target) {
        // Splits at the first dot, so "db.a.b" gives database "db" and collection "a.b". The
        // target must contain a dot.
        int dot = target.indexOf('.');
        // The connection is read on the calling thread before the worker starts, so the import
        // uses the connection current at this moment.
        Connection connection = app.getConnection();
        Operation op = app.getOperations().createTask(null, null, null, "Import " + new File(file).getName(),
            Operation.FLAG_DEFAULT_LINE);
        op.progress(0, 0);
        // The file import runs on a thread named "import", and the Operation is returned right
        // away for the caller to follow.
        new DaemonThread(() -> ImportFactory.create(file, connection, target.substring(0, dot), target.substring(dot + 1),
            new ImportOptions()).run(op), "import").start();
        return op;
    }

    /** Imports the rows of an SQL query (JDBC) into the collection "database.collection". */
    public static Operation importSql(AppController app, ConnectionConfig config, String sql, String target) {
        // Same split at the first dot as the JSON import: database before it, collection after it.
        int dot = target.indexOf('.');
        Connection connection = app.getConnection();
        Operation op = app.getOperations().createTask(null, null, null, "Import SQL " + config.describe(false),
            Operation.FLAG_DEFAULT_LINE);
        op.progress(0, 0);
        // Rows are read through a new JDBC connection built from the dialog's URL, user and
        // password, and values are interpreted in the system default time zone.
        SqlQuerySource source = new SqlQuerySource(new ConnectionProvider(config), null, null, sql, List.of(),
            new SqlContext(ZoneId.systemDefault()));
        // A DocumentImportTask copies the rows from the SQL source into a CollectionWriter for the
        // target, on a thread named "sql-import".
        new DaemonThread(() -> new DocumentImportTask(source, new CollectionWriter(connection, target.substring(0, dot),
            target.substring(dot + 1), new ImportOptions())).run(op), "sql-import").start();
        return op;
    }

    /** Asks for the JDBC URL, user, password, SQL query and target collection. */
    private static class SqlImportDialog extends Dialog {
        /**
         * The caller's array, filled with the initial texts and overwritten on OK.
         */
        private final String[] values;
        /**
         * One field per label, in the same order as values.
         */
        private final Text[] texts = new Text[5];

        SqlImportDialog(Shell shell, String[] values) {
            super(shell);
            this.values = values;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            String[] labels = { "JDBC URL:", "User:", "Password:", "SQL query:", "Target (database.collection):" };
            for (int i = 0; i < labels.length; i++) {
                new Label(area, SWT.NONE).setText(labels[i]);
                // The third field, the password, is created with SWT.PASSWORD so its characters
                // are masked.
                texts[i] = new Text(area, SWT.BORDER | (i == 2 ? SWT.PASSWORD : SWT.NONE));
                texts[i].setText(values[i]);
                texts[i].setLayoutData(new GridData(400, SWT.DEFAULT));
            }
            return area;
        }

        @Override
        protected void okPressed() {
            // Texts are copied before super.okPressed, which closes the dialog and disposes the
            // widgets, so reading them afterwards would fail.
            for (int i = 0; i < texts.length; i++) {
                values[i] = texts[i].getText();
            }
            super.okPressed();
        }
    }

    /**
     * Restores a mongodump folder (database folders of .bson or .bson.gz files) into the main
     * connection through mongorestore, one child operation per collection.
     */
    public static Operation restore(AppController app, String dir) {
        // Builds a mongorestore command line from the main connection's settings, with the chosen
        // folder as its directory option.
        ToolContext context = new ToolContext("mongorestore");
        ToolCommand command = context.createCommand(app.getConnection().getSettings());
        command.add(context.createOption(ToolFlag.DIR, dir));
        Operation op = app.getOperations().createTask(null, null, null, "Restore " + dir, Operation.FLAG_DEFAULT_LINE);
        Map<String, Operation> ops = new HashMap<>();
        // listFiles returns null when the path is not a readable directory; that case and empty
        // results give no child operations.
        File[] dbs = new File(dir).listFiles(File::isDirectory);
        for (File db : dbs == null ? new File[0] : dbs) {
            File[] files = db.listFiles((d, n) -> n.endsWith(".bson") || n.endsWith(".bson.gz"));
            for (File f : files == null ? new File[0] : files) {
                // The gzip option is added once, on the first .gz file, and only when the command
                // does not already have it.
                if (f.getName().endsWith(".gz") && !command.hasFlag(ToolFlag.GZIP)) {
                    command.add(context.createOption(ToolFlag.GZIP, null));
                }
                // The collection name is the file name up to ".bson", so "people.bson.gz" gives
                // "people".
                String col = f.getName().substring(0, f.getName().indexOf(".bson"));
                // Child operations are keyed by database and collection, so the output parser can
                // report each collection's progress on its own line.
                ops.put(ToolOutputTracker.operationKey(db.getName(), col), app.getOperations()
                    .createSubTask(op, null, null, null, db.getName() + "." + col, Operation.FLAG_DEFAULT_LINE));
            }
        }
        op.progress(0, 0);
        // The parser runs the command on a thread named "mongorestore" and reports into the parent
        // and child operations.
        new DaemonThread(new ImportOutputParser(command, op, ops), "mongorestore").start();
        return op;
    }
}
