package t3.utils.tasks.sync;

/**
 * Counts of a sync run: pairs handled, documents removed and conflicts (same _id already there).
 */
public class DocumentCounts
{
    private int pairCount;
    private int removedCount;
    private int conflictCount;

    public DocumentCounts(int pairCount, int removedCount, int conflictCount)
    {
        this.pairCount = pairCount;
        this.removedCount = removedCount;
        this.conflictCount = conflictCount;
    }

    public int getPairCount()
    {
        return pairCount;
    }

    public int getRemovedCount()
    {
        return removedCount;
    }

    public int getConflictCount()
    {
        return conflictCount;
    }
}
