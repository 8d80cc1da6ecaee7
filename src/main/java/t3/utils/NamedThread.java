package t3.utils;

/**
 * The name the shell command queue uses for {@link ThreadFactories}' thread.
 */
public class NamedThread extends ThreadFactories {

    /** A daemon thread with the given name running the task. */
    public NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
