package t3.utils.scan;

import t3.utils.ScanWriter;

/**
 * Interface that mediates progress between a document scanner and a user interface.
 */
public interface ScanListener {

  /**
   * Called when the scan has finished.
   *
   * @param writer the writer associated with the listener
   */
  void onComplete(final ScanWriter writer);

  /**
   * Called on aborting the operation.
   */
  void onAbort(final ScanWriter writer);

  /**
   * Called when system encounters an error.
   */
  default void onErrorMessage(final ScanWriter writer, final String message) {
    // Wraps the message in a plain Exception so implementations only need to handle onError.
    onError(writer, new Exception(message));
  }

  /**
   * Called when system encounters an error.
   */
  void onError(final ScanWriter writer, final Throwable throwable);

  /**
   * Called to update the status.
   */
  default void onStatus(final String status, final int percentage) {
  }
}
