package app.utils.docsview;

/**
 * A scan that reads a query's documents on the thread that runs it, and can be stopped.
 */
public interface ScanJob extends Runnable {

    /**
     * Lets callers tell a scan that has not run yet from one that has started.
     */
    boolean isStarted();

    boolean isStopped();

    void stop();

    long getLoopState();

    long getDocumentsYielded();
}
