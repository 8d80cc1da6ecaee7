package t3.utils.tasks.sync;

/**
 * Counts of a sync run: pairs handled, documents removed and conflicts (same _id already there).
 */
public class DocumentCounts
{
    /**
     * Set only in the constructor and changed by no method, so the counts stay fixed once built.
     */
    private int pairCount;
    private int removedCount;
    private int conflictCount;

    /** Creates the document counts. */
    public DocumentCounts(int pairCount, int removedCount, int conflictCount)
    {
        this.pairCount = pairCount;
        this.removedCount = removedCount;
        this.conflictCount = conflictCount;
    }

    /** The pair count. */
    public int getPairCount()
    {
        return pairCount;
    }

    /** The removed count. */
    public int getRemovedCount()
    {
        return removedCount;
    }

    /** The conflict count. */
    public int getConflictCount()
    {
        return conflictCount;
    }
}
