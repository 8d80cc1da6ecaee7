package app.tasks;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.AppController;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.server3t.settings.QuotaLinkComposite;
import t3.utils.server3t.settings.ServerConfigTab;

/**
 * The main window's entries for tasks: run a saved task file, and the task server's settings
 * window (settings tab and quota).
 */
public final class TasksMenu {

    private TasksMenu() {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app) {
        MenuItem settings = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        settings.setText("Task Server Settings...");
        settings.addListener(SWT.Selection, e -> openSettings(app.getShell()));
        MenuItem run = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        run.setText("Run Task File...");
        run.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(app.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.json", "*" });
            String file = dialog.open();
            if (file != null) {
                runTask(app.getShell(), Task.load(Path.of(file)));
            }
        });
    }

    /** Describes the loaded task and runs it once confirmed; a task that cannot run is reported. */
    public static void runTask(Shell shell, Task task) {
        if (!task.isRunnable()) {
            DialogUtils.showError(shell, "Run Task", task.getName() + ": " + task.getDescription());
        } else if (DialogUtils.confirm(shell, "Run Task " + task.getName(), task.getDescription() + "\n\nRun this task now?")) {
            task.enqueue();
        }
    }

    /** Opens the task-server settings window. */
    public static Shell openSettings(Shell parent) {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Task Server");
        shell.setLayout(new GridLayout(1, false));
        ServerConfigTab.getOrCreate(shell);
        new QuotaLinkComposite(shell, true);
        shell.setSize(760, 520);
        shell.open();
        return shell;
    }
}
