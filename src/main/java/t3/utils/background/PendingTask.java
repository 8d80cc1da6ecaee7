/*
 * Pairs a runnable with the future LatestTaskRunner completes when it runs, fails or is replaced.
 */
package t3.utils.background;

import java.util.concurrent.CompletableFuture;

class PendingTask {
    public final Runnable task;

    public final CompletableFuture future = new CompletableFuture();

    PendingTask(Runnable task) {
        this.task = task;
    }
}
