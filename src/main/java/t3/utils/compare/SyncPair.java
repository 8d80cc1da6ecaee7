package t3.utils.compare;

import t3.utils.document.Document2;

/**
 * A source document and its target counterpart (same _id); either may be null.
 */
public class SyncPair
{
    public Document2 source;
    public Document2 target;
    /** Whether the pair takes part in the next sync. */
    public boolean selected = true;

    /** Creates the sync pair. */
    public SyncPair(Document2 source, Document2 target)
    {
        this.source = source;
        this.target = target;
    }
}
