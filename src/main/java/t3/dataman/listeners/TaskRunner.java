package t3.dataman.listeners;

import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tasks.Task;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Runs saved tasks one after another in the background. A task that cannot run is refused, a
 * stale one shows its warnings and does not run; the licence's limits are shown first.
 */
public final class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    /**
     * One thread, so tasks run one at a time in submission order. It is a daemon, so a queued task
     * does not keep the program running after the main window closes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Task runner");
        t.setDaemon(true);
        return t;
    });

    /** The program's task runner. */
    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    /** Queues the task to run now; returns its future, or null when it does not run. */
    public Future<?> submit(Task task) {
        // Null when no main window exists; the stale warning and limit warning are then not shown.
        Shell shell = AppController.getInstance() == null ? null : AppController.getInstance().getShell();
        if (!task.isRunnable()) {
            Logger.warn("Task {} cannot run: {}", task.getName(), task.getDescription());
            return null;
        }
        if (task.isStale()) {
            String warnings = String.join("\n", task.getWarnings());
            Logger.warn("Task {} is stale: {}", task.getName(), warnings);
            if (shell != null) {
                DialogUtils.showWarning(shell, "Task is stale", "The task \"" + task.getName() + "\" cannot run:\n\n" + warnings);
            }
            return null;
        }
        if (shell != null) {
            // Shown on the caller's thread before the task is queued.
            task.showLimitWarning(shell);
        }
        return executor.submit(() -> {
            try {
                Logger.info("Running task {}", task.getName());
                task.execute(Instant.now());
            } catch (RuntimeException e) {
                Logger.error(e, "Task {} failed", task.getName());
            }
        });
    }
}
