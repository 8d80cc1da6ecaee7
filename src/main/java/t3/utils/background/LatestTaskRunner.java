package t3.utils.background;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

/**
 * Sync/async executor ensuring previous tasks are preempted by new ones.
 *
 */
public class LatestTaskRunner {

    /**
     * Shared by all instances; daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService executor =
            Executors.newCachedThreadPool(new DaemonThreadFactory("3T." + LatestTaskRunner.class.getSimpleName()));

    private final Object lock = new Object();
    private final AtomicReference<PendingTask> latestTask = new AtomicReference<>();

    /**
     * Only the latest submitted task runs; each queued call takes whatever is pending, so several
     * calls may find nothing and return at once.
     */
    private void runLatest() {
        synchronized (lock) {
            PendingTask pending = latestTask.getAndSet(null);
            if (pending == null)
                return;

            try {
                pending.task.run();
                pending.future.complete(null);

            } catch (Exception e) {
                // Only Exceptions are caught; an Error from the task leaves its future incomplete.
                pending.future.completeExceptionally(e);
            }
        }

        // Called again after releasing the lock to pick up a task submitted while this one ran.
        runLatest();
    }

    public Future submit(Runnable task) {
        if (task == null)
            throw new NullArgumentException();

        PendingTask pendingTask = new PendingTask(task);
        // Not under the lock, which runLatest holds while a task runs: the replaced task never
        // started, so its future is cancelled; a task already running is not interrupted.
        PendingTask replaced = latestTask.getAndSet(pendingTask);
        if (replaced != null)
            replaced.future.cancel(false);

        executor.submit(this::runLatest);

        return pendingTask.future;
    }
}
