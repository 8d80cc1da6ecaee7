package t3.utils.typescript;

/**
 * A script could not be formatted, for instance because it has a syntax error.
 */
public class TypeScriptException extends Exception {
    /** Creates the exception with its reason. */
    public TypeScriptException(String message, Throwable cause) {
        // The cause is null when the script is refused before formatting.
        super(message, cause);
    }
}
