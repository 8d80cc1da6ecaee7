package t3.utils.document;

/**
 * A value cannot be part of a document.
 */
public class DocumentException extends RuntimeException {

    /**
     * Unchecked, so validate's callers need not declare or catch it.
     */
    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
