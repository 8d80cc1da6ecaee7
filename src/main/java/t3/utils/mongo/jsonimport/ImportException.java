package t3.utils.mongo.jsonimport;

/**
 * An import could not read or parse its source; the message says where.
 */
public class ImportException extends RuntimeException {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Reuses the cause's message as its own, so the cause must not be null.
     */
    public ImportException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
