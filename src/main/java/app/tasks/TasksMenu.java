/*
 * Adds Tools menu entries for task files and a remote task server, and builds the two task-server
 * windows. A local run loads a task file with Task.load, checks isRunnable and enqueues the task
 * once the user confirms. A server run sends the file's raw text as a TaskState through a client
 * that serverClient builds from the stored settings on every request. The tasks window keeps three
 * id lists in step with its two list widgets, so a selection index maps to a server id. Every
 * server request goes through serverCall, which turns a failure into an error dialog.
 */
package app.tasks;

import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.AppController;
import t3.tasks.TaskState;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.online.api.TaskServerClient;
import t3.utils.online.runningtasks.ExecuteTaskOperation;
import t3.utils.online.runningtasks.GetDetailsOperation;
import t3.utils.online.runningtasks.GetDetailsResponse;
import t3.utils.online.runningtasks.GetListOperation;
import t3.utils.online.runningtasks.GetListResponse;
import t3.utils.online.runningtasks.RemoveFinishedOperation;
import t3.utils.online.scheduledtasks.CancelOperation;
import t3.utils.online.scheduledtasks.ScheduleOperation;
import t3.utils.online.scheduledtasks.ScheduledListOperation;
import t3.utils.online.scheduledtasks.ScheduledListResponse;
import t3.utils.server3t.ScheduledTask;
import t3.utils.settings.SettingsStore;
import t3.utils.server3t.settings.QuotaLinkComposite;
import t3.utils.server3t.settings.ServerConfigTab;
import t3.utils.server3t.settings.UsageTable;

/**
 * The main window's entries for tasks: run a saved task file, and the task server's settings
 * window (settings tab and quota).
 */
public final class TasksMenu {

    /**
     * Holds only static entry points, so no instance is made.
     */
    private TasksMenu() {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app) {
        // The three entries are appended to the Tools menu in this order: settings, server tasks,
        // run task file.
        MenuItem settings = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        settings.setText("Task Server Settings...");
        settings.addListener(SWT.Selection, e -> openSettings(app.getShell()));
        MenuItem server = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        server.setText("Task Server Tasks...");
        server.addListener(SWT.Selection, e -> openServerTasks(app.getShell()));
        MenuItem run = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        run.setText("Run Task File...");
        run.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(app.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.json", "*" });
            String file = dialog.open();
            // A cancelled dialog returns null and runs nothing; a file that fails to load still
            // reaches runTask as whatever task Task.load returns for it.
            if (file != null) {
                runTask(app.getShell(), Task.load(Path.of(file)));
            }
        });
    }

    /** Describes the loaded task and runs it once confirmed; a task that cannot run is reported. */
    public static void runTask(Shell shell, Task task) {
        // A task that cannot run is reported with its own description as the reason and is not
        // enqueued; otherwise nothing runs until the user confirms.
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
        ServerConfigTab.getOrCreate(shell).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new QuotaLinkComposite(shell, true);
        UsageTable.create(shell);
        shell.setSize(760, 600);
        shell.open();
        return shell;
    }

    /** A client of the task server configured in the settings (Task Server Settings). */
    public static TaskServerClient serverClient() {
        SettingsStore settings = SettingsStore.getInstance();
        // Checked before anything else, so a disabled server fails with a message pointing to the
        // settings window rather than with a connection error.
        if (!settings.isServer3TEnabled()) {
            throw new IllegalStateException("No task server is configured (Tools > Task Server Settings...)");
        }
        // Picks the proxy by mode: "application" reuses the application proxy, "custom" converts
        // the server's own proxy setting, and any other mode, null included, connects directly.
        String mode = settings.getServer3TProxyMode();
        Proxy proxy = "application".equals(mode) ? settings.getApplicationProxy()
                : "custom".equals(mode) ? settings.getServer3TProxy().toProxy() : Proxy.NO_PROXY;
        return TaskServerClient.connect(settings.getServer3THost(), settings.getServer3TPort(), proxy, settings.isServer3TAcceptAnyCertificate());
    }

    /**
     * Opens the task server's tasks: runs or schedules a task file there, lists the running
     * (with details, remove finished) and the scheduled tasks (cancel).
     */
    public static Shell openServerTasks(Shell parent) {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Task Server Tasks");
        // Four columns: each label takes one cell and each list spans the other three, so a label
        // and its list share a row.
        shell.setLayout(new GridLayout(4, false));
        new Label(shell, SWT.NONE).setText("Running tasks:");
        List running = new List(shell, SWT.BORDER | SWT.V_SCROLL);
        running.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        new Label(shell, SWT.NONE).setText("Scheduled tasks:");
        List scheduled = new List(shell, SWT.BORDER | SWT.V_SCROLL);
        scheduled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        // These lists run parallel to the widgets: runIds[i] and schedIds[i] belong to row i of
        // running and scheduled, which is how Details and Cancel Scheduled turn a selection index
        // into a server id; finished collects the execution ids whose status is FINISHED.
        java.util.List<String> runIds = new ArrayList<>();
        java.util.List<String> finished = new ArrayList<>();
        java.util.List<String> schedIds = new ArrayList<>();
        // Clears and refills both widgets and their id lists from two requests; wrapped in
        // serverCall so a failing request shows an error instead of throwing out of a listener.
        Runnable refresh = () -> serverCall(shell, () -> {
            running.removeAll();
            runIds.clear();
            finished.clear();
            for (Object o : ((GetListResponse) serverClient().send(new GetListOperation())).getTasks()) {
                t3.utils.server3t.Task t = (t3.utils.server3t.Task) o;
                running.add(t.getName() + " - " + t.getStatus());
                runIds.add(t.getExecutionId());
                if ("FINISHED".equals(t.getStatus())) {
                    finished.add(t.getExecutionId());
                }
            }
            scheduled.removeAll();
            schedIds.clear();
            for (Object o : ((ScheduledListResponse) serverClient().send(new ScheduledListOperation())).getScheduledTasks()) {
                ScheduledTask t = (ScheduledTask) o;
                scheduled.add(t.getTaskState().getName() + " (" + t.getTaskState().getType() + "), by " + t.getScheduledBy());
                schedIds.add(t.getTaskState().getId());
            }
        });
        // Two buttons share one body: now true sends an ExecuteTaskOperation, now false a
        // ScheduleOperation.
        for (boolean now : new boolean[] { true, false }) {
            button(shell, now ? "Execute Task File Now..." : "Schedule Task File...", () -> {
                FileDialog dialog = new FileDialog(shell, SWT.OPEN);
                dialog.setFilterExtensions(new String[] { "*.json", "*" });
                String file = dialog.open();
                if (file == null) {
                    return;
                }
                // The file is loaded locally only to check that it can run and to take its id,
                // name and type; the server receives the file's text unchanged.
                Task task = Task.load(Path.of(file));
                if (!task.isRunnable()) {
                    DialogUtils.showError(shell, "Task Server", task.getName() + ": " + task.getDescription());
                    return;
                }
                serverCall(shell, () -> {
                    TaskState state = new TaskState(task.getId().toString(), task.getName(), task.getTypeInfo().getType(),
                            Files.readString(Path.of(file)));
                    serverClient().send(now ? new ExecuteTaskOperation(state) : new ScheduleOperation(state));
                });
                // Refreshes whether or not the request succeeded, because serverCall swallows the
                // failure after showing it.
                refresh.run();
            });
        }
        button(shell, "Details", () -> {
            // With no selection the index is -1 and nothing is sent.
            if (running.getSelectionIndex() >= 0) {
                serverCall(shell, () -> {
                    t3.utils.server3t.Task t = ((GetDetailsResponse) serverClient().send(
                            new GetDetailsOperation(runIds.get(running.getSelectionIndex())))).getTask();
                    // A response without a task, for example one removed since the last refresh,
                    // is reported as gone instead of failing.
                    DialogUtils.showInformation(shell, "Task Details", t == null ? "The task is gone."
                            : t.getName() + "\nExecution: " + t.getExecutionId() + "\nStatus: " + t.getStatus());
                });
            }
        });
        button(shell, "Remove Finished", () -> {
            // Sends a copy of the finished ids gathered by the last refresh, so only tasks seen as
            // FINISHED at that time are named.
            serverCall(shell, () -> serverClient().send(new RemoveFinishedOperation(new ArrayList<>(finished))));
            refresh.run();
        });
        button(shell, "Cancel Scheduled", () -> {
            if (scheduled.getSelectionIndex() >= 0) {
                serverCall(shell, () -> serverClient().send(new CancelOperation(schedIds.get(scheduled.getSelectionIndex()))));
                refresh.run();
            }
        });
        button(shell, "Refresh", refresh);
        // Fills both lists once before the window opens.
        refresh.run();
        shell.setSize(700, 420);
        shell.open();
        return shell;
    }

    /** A request to the task server; its failure is shown. */
    interface ServerCall {
        /**
         * Unlike Runnable, may throw checked exceptions such as the IOException of
         * Files.readString.
         */
        void run() throws Exception;
    }

    /**
     * Runs the call and shows any exception's message in an error dialog titled Task Server;
     * nothing is rethrown, so the caller carries on after a failure.
     */
    private static void serverCall(Shell shell, ServerCall call) {
        try {
            call.run();
        } catch (Exception e) {
            DialogUtils.showError(shell, "Task Server", e.getMessage());
        }
    }

    /**
     * Adds a push button to the shell's grid that runs the action when selected.
     */
    private static void button(Shell shell, String text, Runnable action) {
        Button b = new Button(shell, SWT.PUSH);
        b.setText(text);
        b.addListener(SWT.Selection, e -> action.run());
    }
}
