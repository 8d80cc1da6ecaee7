package t3.utils.export;

/**
 * How documents copied into a collection meet the documents already there.
 */
public enum DocumentInsertionMode {
    /** A document with the same _id is replaced. */
    OVERWRITE_EXISTING,
    /** A document with the same _id is kept; the copied one is skipped. */
    SKIP_EXISTING,
    /** The target collection is dropped before the copy. */
    DROP_COLLECTION
}
