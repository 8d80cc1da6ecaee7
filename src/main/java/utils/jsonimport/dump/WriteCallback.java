package utils.jsonimport.dump;

/**
 * Told by a DocumentSink when a document could not be written.
 */
public interface WriteCallback {

    /** The document was not written. */
    void failed(Throwable error);
}
