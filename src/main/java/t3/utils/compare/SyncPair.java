package t3.utils.compare;

import t3.utils.document.DocumentTree;

/**
 * A source document and its target counterpart (same _id); either may be null.
 */
public class SyncPair
{
    public DocumentTree source;
    public DocumentTree target;
    /** Whether the pair takes part in the next sync. */
    public boolean selected = true;

    /** Creates the sync pair. */
    public SyncPair(DocumentTree source, DocumentTree target)
    {
        this.source = source;
        this.target = target;
    }
}
