/*
 * Checks RateLimiter, which starts at most a fixed number of tasks at once and hands each a
 * Ticket. A task must finish its ticket before the next waiting task can start. It also checks
 * LatestTaskRunner, which runs one task at a time and keeps only the newest task waiting,
 * cancelling the one it replaces. The tests count concurrent tasks with atomics and latches and
 * record the order of runs in lists.
 */
package t3.utils.background;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/** RateLimiter caps concurrent tasks; LatestTaskRunner runs only the newest task. */
class RateLimiterTest {

    @Test
    void executorLimiterCapsConcurrencyAndLatestRunnerKeepsNewest() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(5);
        // The pool has five threads but the limiter allows two, so the pool size is not what caps
        // concurrency.
        RateLimiter limiter = RateLimiter.forExecutor(2, executor);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(5);
        // Each task waits here until a second one has started, so two tasks surely run together
        // before any finishes, and the maximum reaches the limit rather than staying at one.
        CountDownLatch together = new CountDownLatch(2);
        for (int i = 0; i < 5; i++) {
            limiter.submit((Consumer<Ticket>) ticket -> {
                maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                together.countDown();
                try {
                    together.await(5, TimeUnit.SECONDS);
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                running.decrementAndGet();
                finished.countDown();
                // Finishing the ticket frees the slot; without it the remaining three tasks would
                // never start.
                ticket.finish();
            });
        }
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(2, maxRunning.get());
        executor.shutdown();

        // A task submitted while another waits replaces it; the waiting one is cancelled.
        LatestTaskRunner runner = new LatestTaskRunner();
        List<String> ran = new ArrayList<>();
        List<Future<?>> queued = new ArrayList<>();
        Future<?> first = runner.submit(() -> {
            // Both submissions happen while first is running, so third replaces second as the
            // waiting task and second's future is cancelled.
            queued.add(runner.submit(() -> ran.add("second")));
            queued.add(runner.submit(() -> ran.add("third")));
            ran.add("first");
        });
        first.get(5, TimeUnit.SECONDS);
        queued.get(1).get(5, TimeUnit.SECONDS);
        assertTrue(queued.get(0).isCancelled());
        assertEquals(List.of("first", "third"), ran);

        // Submitting does not wait for the running task: of B, C and D sent while A runs, only D runs after it.
        List<String> order = new ArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        // Each task signals that it started and then sleeps long enough for B, C and D all to be
        // submitted while A still runs.
        Function<String, Runnable> slow = name -> () -> {
            started.countDown();
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            order.add(name);
        };
        Future<?> a = runner.submit(slow.apply("A"));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        List<Future<?>> waiting = new ArrayList<>();
        for (String name : List.of("B", "C", "D")) {
            waiting.add(runner.submit(slow.apply(name)));
        }
        // All three submit calls have returned while A is still running, so submitting did not
        // block.
        assertFalse(a.isDone());
        waiting.get(2).get(5, TimeUnit.SECONDS);
        assertTrue(waiting.get(0).isCancelled() && waiting.get(1).isCancelled());
        assertEquals(List.of("A", "D"), order);
    }

    @Test
    void waitingTasksStartInOrderAsTicketsAreReleased() {
        List<Ticket> tickets = new ArrayList<>();
        List<String> started = new ArrayList<>();
        // The start function runs each task on the calling thread, so submit starts a task at once
        // when a slot is free, and the order of starts can be checked without threads.
        RateLimiter limiter = RateLimiter.create(2, (BiConsumer<Ticket, Consumer<Ticket>>) (ticket, task) -> task.accept(ticket));
        for (String name : List.of("a", "b", "c", "d")) {
            limiter.submit((Consumer<Ticket>) ticket -> {
                started.add(name);
                tickets.add(ticket);
            });
        }
        assertEquals(List.of("a", "b"), started);
        // Finishing b's ticket starts c, the oldest waiting task; finishing a's ticket then starts
        // d.
        tickets.get(1).finish();
        assertEquals(List.of("a", "b", "c"), started);
        tickets.get(0).finish();
        assertEquals(List.of("a", "b", "c", "d"), started);

        Ticket released = tickets.get(0);
        // A ticket that has already been finished cannot be released again, and a limit of zero is
        // refused.
        assertThrows(IllegalStateException.class, () -> limiter.release(released));
        assertThrows(IllegalArgumentException.class, () -> new RateLimiter(0));
    }
}
