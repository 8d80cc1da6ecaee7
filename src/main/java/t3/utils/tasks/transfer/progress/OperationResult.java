package t3.utils.tasks.transfer.progress;

/**
 * The outcome of a transfer: documents processed and skipped, and optional statistics text.
 */
public class OperationResult
{
    /**
     * All are set once in the constructor, so a result never changes after it is built.
     */
    private final long processedCount;
    private final long skippedCount;
    private final String statistics;

    /** Creates the operation result. */
    public OperationResult(long processedCount, long skippedCount, String statistics)
    {
        this.processedCount = processedCount;
        this.skippedCount = skippedCount;
        this.statistics = statistics;
    }

    /** The processed count. */
    public long getProcessedCount()
    {
        return processedCount;
    }

    /** The skipped count. */
    public long getSkippedCount()
    {
        return skippedCount;
    }

    /** The statistics. */
    public String getStatistics()
    {
        return statistics;
    }
}
