package t3.utils.export;

/**
 * How imported documents meet the documents already in the collection.
 */
public class ImportOptions {

    /**
     * Existing documents are kept unless a caller sets another mode.
     */
    public DocumentInsertionMode insertionMode = DocumentInsertionMode.SKIP_EXISTING;
}
