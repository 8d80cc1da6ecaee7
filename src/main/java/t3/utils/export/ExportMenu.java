package t3.utils.export;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.listeners.AppController;
import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.ThreadFactories;
import t3.utils.background.Operation;
import t3.utils.connman.Connection;
import t3.utils.export.wizard.ExportPages;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.dialogs.DialogUtils;
import utils.jsonimport.ImportFactory;
import utils.jsonimport.ImportOutputParser;
import utils.jsonimport.SecondaryController;

/**
 * The main window's entries for export and import: the export wizard of each format, a JSON file imported into a
 * collection, and a mongodump folder restored through mongorestore.
 */
public final class ExportMenu {

    private ExportMenu() {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app) {
        MenuItem export = new MenuItem(app.getToolsMenu(), SWT.CASCADE);
        export.setText("Export");
        Menu formats = new Menu(export);
        export.setMenu(formats);
        for (ExportFormat format : ExportFormat.values()) {
            MenuItem mi = new MenuItem(formats, SWT.PUSH);
            mi.setText(format.getDescriptionTitle() + "...");
            mi.addListener(SWT.Selection, e -> {
                ExportPages wizard = new ExportPages(format);
                wizard.state.connectionId = app.getConnection() == null ? null : app.getConnection().getId();
                wizard.open(app.getShell());
            });
        }
        item(app, "Import JSON...", () -> {
            FileDialog fd = new FileDialog(app.getShell(), SWT.OPEN);
            fd.setFilterExtensions(new String[] { "*.json", "*" });
            String file = fd.open();
            String target = file == null ? null : ask(app, "Import JSON", "Target (database.collection):",
                "test." + new File(file).getName().replaceAll("\\.json$", ""));
            if (target != null) {
                importJson(app, file, target);
            }
        });
        item(app, "Restore Dump...", () -> {
            String dir = new DirectoryDialog(app.getShell()).open();
            if (dir != null) {
                restore(app, dir);
            }
        });
    }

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
        InputDialog d = new InputDialog(app.getShell(), title, message, initial,
            t -> t.matches("[^.]+\\.\\S+") ? null : "Give database.collection");
        return d.open() == Window.OK ? d.getValue() : null;
    }

    /** Imports the JSON file into the collection "database.collection" on the main connection. */
    public static Operation importJson(AppController app, String file, String target) {
        int dot = target.indexOf('.');
        Connection con = app.getConnection();
        Operation op = app.getOperations().createTask(null, null, null, "Import " + new File(file).getName(),
            Operation.FLAG_DEFAULT_LINE);
        op.progress(0, 0);
        new ThreadFactories(() -> ImportFactory.create(file, con, target.substring(0, dot), target.substring(dot + 1),
            new ImportOptions()).run(op), "import").start();
        return op;
    }

    /**
     * Restores a mongodump folder (database folders of .bson or .bson.gz files) into the main
     * connection through mongorestore, one child operation per collection.
     */
    public static Operation restore(AppController app, String dir) {
        ToolContext context = new ToolContext("mongorestore");
        ToolCommand command = context.createCommand(app.getConnection().getSettings());
        command.add(context.createOption(ToolFlag.DIR, dir));
        Operation op = app.getOperations().createTask(null, null, null, "Restore " + dir, Operation.FLAG_DEFAULT_LINE);
        Map<String, Operation> ops = new HashMap<>();
        File[] dbs = new File(dir).listFiles(File::isDirectory);
        for (File db : dbs == null ? new File[0] : dbs) {
            File[] files = db.listFiles((d, n) -> n.endsWith(".bson") || n.endsWith(".bson.gz"));
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().endsWith(".gz") && !command.hasFlag(ToolFlag.GZIP)) {
                    command.add(context.createOption(ToolFlag.GZIP, null));
                }
                String col = f.getName().substring(0, f.getName().indexOf(".bson"));
                ops.put(SecondaryController.operationKey(db.getName(), col), app.getOperations()
                    .createSubTask(op, null, null, null, db.getName() + "." + col, Operation.FLAG_DEFAULT_LINE));
            }
        }
        op.progress(0, 0);
        new ThreadFactories(new ImportOutputParser(command, op, ops), "mongorestore").start();
        return op;
    }
}
