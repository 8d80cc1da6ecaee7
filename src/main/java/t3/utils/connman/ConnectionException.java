package t3.utils.connman;

/**
 * A connection to a server could not be opened or used.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /** An exception with a message and its cause. */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
