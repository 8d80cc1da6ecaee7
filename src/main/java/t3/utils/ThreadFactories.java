package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** A named daemon thread, and a factory of such threads for executors. */
public class ThreadFactories extends Thread {

    /** A daemon thread with the given name running the runnable. */
    public ThreadFactories(Runnable runnable, String name) {
        super(runnable, name);
        setDaemon(true);
    }

    /** A factory of daemon threads named name-1, name-2 ... */
    public static ThreadFactory named(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> new ThreadFactories(runnable, name + "-" + count.incrementAndGet());
    }
}
