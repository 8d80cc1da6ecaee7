package t3.utils.background;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/*
 * General-purpose rate limiter, will get the runnables dispatched to
 * the provided callback when ready.
 */
class CallbackRateLimiter extends RateLimiter {

    /**
     * Receives each ticket and task; it must call the task with the ticket, and the task must
     * finish the ticket to free its slot.
     */
    final BiConsumer callback;

    CallbackRateLimiter(int maxConcurrent, BiConsumer callback) {
        super(maxConcurrent);
        this.callback = callback;
    }

    @Override
    protected void dispatch(Ticket ticket, Consumer task) {
        callback.accept(ticket, task);
    }

}
