package t3.utils;

/**
 * A collection's document count and average document size, with the server's ping latency.
 */
public class CollectionStats {

    /**
     * All fields are public and final, so an instance never changes after construction.
     */
    public final long documentCount;
    /** In bytes. */
    public final int averageObjectSize;
    /** In milliseconds. */
    public final int latency;

    public CollectionStats(long documentCount, int averageObjectSize, int latency) {
        this.documentCount = documentCount;
        this.averageObjectSize = averageObjectSize;
        this.latency = latency;
    }
}
