package t3.utils.compare;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.mongo.DocumentConverter;

/**
 * The comparison of two collections: document pairs by _id and what was done to each document.
 */
public class Comparison
{
    private final List<SyncPair> pairs;
    private final Map<Object, String> states = new IdentityHashMap<>();

    /** Creates the comparison. */
    public Comparison(List<SyncPair> pairs)
    {
        this.pairs = new ArrayList<>(pairs);
    }

    /** The pairs. */
    public List<SyncPair> getPairs()
    {
        return pairs;
    }

    /** The state shown for a document ("copied", "removed" ...), or null. */
    public String getState(Object document)
    {
        return states.get(document);
    }

    /** A field was copied into the document holding it. */
    public void fieldCopied(FieldNode field)
    {
        states.put(field.getRoot(), "field copied");
    }

    /**
     * A document was copied in the direction given, replacing the other (may be null); its pair
     * holds the copy on the other side.
     */
    public void documentCopied(Object document, Direction direction, Object replaced)
    {
        states.put(document, "copied");
        if (replaced != null) {
            states.put(replaced, "replaced");
        }
        for (SyncPair p : pairs) {
            if (document != null && (direction == Direction.SOURCE ? p.source : p.target) == document) {
                DocumentTree copy = DocumentConverter.toDocument(DocumentConverter.toDocument((DocumentTree) document));
                states.put(copy, replaced != null ? "replaced" : null);
                if (direction == Direction.SOURCE) {
                    p.target = copy;
                }
                else {
                    p.source = copy;
                }
            }
        }
    }

    /** A document was removed from the given side; its pair side is cleared. */
    public void documentRemoved(Object document, Direction side)
    {
        states.put(document, "removed");
        for (SyncPair p : pairs) {
            if (side == Direction.SOURCE && p.source == document) {
                p.source = null;
            }
            if (side == Direction.TARGET && p.target == document) {
                p.target = null;
            }
        }
    }

    /** A document now equals its counterpart. */
    public void documentSynchronized(Object document, Direction direction)
    {
        states.put(document, "synchronized");
    }
}
