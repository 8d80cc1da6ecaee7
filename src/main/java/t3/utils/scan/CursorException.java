/*
 * Unchecked exception that carries a message and a cause.
 */
package t3.utils.scan;

public class CursorException extends RuntimeException {

	public CursorException(final String message, final Throwable ex) {
		super(message, ex);
	}
}
