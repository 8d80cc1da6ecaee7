package t3.utils.document;

/**
 * A document a task works on.
 */
public class Document {

    /**
     * One shared instance, and empty() returns this same object on every call.
     */
    private static final Document EMPTY = new Document();

    /** The document with no content. */
    public static Document empty() {
        return EMPTY;
    }
}
