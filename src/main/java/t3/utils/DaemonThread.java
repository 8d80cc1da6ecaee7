package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named daemon worker thread, and {@link #named(String)} for executors whose threads carry a
 * name. Daemon threads never keep the program running after its window closes.
 */
public class DaemonThread extends Thread {

    /** A daemon thread running the task. */
    public DaemonThread(Runnable task) {
        super(task);
        // The daemon flag must be set before the thread starts, which is why the constructors set
        // it.
        setDaemon(true);
    }

    /** A daemon thread with the given name running the task. */
    public DaemonThread(Runnable task, String name) {
        super(task, name);
        setDaemon(true);
    }

    /** A factory of daemon threads named "name-1", "name-2"... */
    public static ThreadFactory named(String name) {
        // Each factory has its own counter, so names start again at 1 for every factory.
        // incrementAndGet keeps names unique when threads are created concurrently.
        AtomicInteger count = new AtomicInteger();
        return task -> new DaemonThread(task, name + "-" + count.incrementAndGet());
    }
}
