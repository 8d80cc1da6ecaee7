package t3.utils.resultset;

import org.apache.commons.math3.util.Pair;

/**
 * Reads a source's documents one after another; each comes as a pair of the document (DocumentTree)
 * and its BSON form.
 */
public interface DocumentCursor {

    /**
     * The position is in the same unit as the source's count, so the two can be compared to show
     * how much has been read.
     */
    boolean hasNext();

    /** The next document and its BSON form. */
    Pair next();

    /** How far the cursor has read, in the unit of the source's count. */
    long getPosition();
}
