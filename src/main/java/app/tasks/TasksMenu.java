package app.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.AppController;
import t3.utils.server3t.settings.QuotaLinkComposite;
import t3.utils.server3t.settings.ServerConfigTab;

/**
 * The main window's entries for the task server: its settings window (settings tab and quota).
 */
public final class TasksMenu {

    private TasksMenu() {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app) {
        MenuItem settings = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        settings.setText("Task Server Settings...");
        settings.addListener(SWT.Selection, e -> openSettings(app.getShell()));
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
