/*
 * Caps how many submitted tasks are in flight at once: each started task holds a Ticket counted in
 * activeTickets, extra tasks wait in a FIFO queue, and releasing a ticket hands the freed slot to
 * the oldest waiting task. Bookkeeping happens under lock, but dispatch runs outside it, so the
 * lock is not held while tasks run or are handed off. Subclasses and the factory lambdas decide
 * where a task runs; each task receives its ticket and must finish it, or the slot stays taken.
 */
package t3.utils.background;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Base rate limiter class, which provides the general mechanics to move
 * runnables around and track their completion.
 * <p>
 * Callback, UI or executor specific implementations can be obtained via
 * #create, #forDisplay and #forExecutor.
 *
 */
public class RateLimiter {

    private final Object lock = new Object();
    private final int maxConcurrent;

    private Set activeTickets = new HashSet<>();
    private Queue waiting = new ArrayDeque<>();

    /**
     * maxConcurrent must be at least 1; zero or a negative value throws.
     */
    public RateLimiter(int maxConcurrent) {
        if (maxConcurrent <= 0) {
            throw new IllegalArgumentException("Out of range.");
        }

        this.maxConcurrent = maxConcurrent;
    }

    public static RateLimiter create(int maxConcurrent, BiConsumer callback) {
        return new CallbackRateLimiter(maxConcurrent, callback);
    }

    public static RateLimiter forDisplay(int maxConcurrent, Display display) {
        Preconditions.checkNotNull(display);
        // Tasks are dropped, not queued, once the display is disposed; their tickets are finished
        // so the slots are freed.
        return RateLimiter.create(maxConcurrent, (BiConsumer<Ticket, Consumer>) (ticket, task) -> {
            if (display.isDisposed()) {
                ticket.finish();
                return;
            }
            // On a live display the task runs later on the UI thread, receiving its ticket.
            display.asyncExec(() -> {
                task.accept(ticket);
            });
        });
    }

    public static RateLimiter forExecutor(int maxConcurrent, ExecutorService executor) {
        Preconditions.checkNotNull(executor);
        // Tasks run on the given executor; the slot is freed only when the task finishes its
        // ticket.
        return RateLimiter.create(maxConcurrent, (BiConsumer<Ticket, Consumer>) (ticket, task) -> {
            executor.submit(() -> {
                task.accept(ticket);
            });
        });
    }

    /**
     * Base dispatch runs the task at once on the calling thread, which may be the thread releasing
     * a previous ticket.
     */
    protected void dispatch(Ticket ticket, Consumer task) {
        task.accept(ticket);
    }

    public void submit(Consumer task) {
        Preconditions.checkNotNull(task);

        Ticket nextTicket = null;
        Consumer nextTask = null;

        synchronized (lock) {
            // With maxConcurrent 2, a third submit while two tickets are active is queued and
            // returns without running.
            if (activeTickets.size() >= maxConcurrent) {
                waiting.add(task);
                Logger.debug("Rate limit reached.");
                return;
            }

            // Acquiring inside the lock counts the slot before another thread can check the size.
            nextTicket = acquire();
            nextTask = task;
        }

        dispatch(nextTicket, nextTask);
    }

    //auto-increment ticket id
    static AtomicLong ticketCounter = new AtomicLong(0);

    private Ticket acquire() {
        Ticket ticket = new TicketImpl(this);
        ticket.start();

        activeTickets.add(ticket);
        return ticket;
    }

    /**
     * If a task is waiting, the freed slot passes straight to it with a new ticket, so the active
     * count stays at the limit until the queue drains.
     */
    public void release(Ticket ticket) {
        Preconditions.checkNotNull(ticket);

        Ticket nextTicket = null;
        Consumer nextTask = null;

        synchronized (lock) {
            if (!activeTickets.contains(ticket))
            // that would indicate there is a bug in the calling code.
                throw new IllegalStateException("Handle is not valid (anymore).");

            activeTickets.remove(ticket);
            if (waiting.isEmpty())
                return;

            // The oldest waiting task goes first.
            nextTask = (Consumer) waiting.poll();
            nextTicket = acquire();
        }

        dispatch(nextTicket, nextTask);
    }


}
