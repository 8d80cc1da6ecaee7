package t3.utils.tasks.transfer.progress;

/**
 * Told how a transfer (import, export, copy) goes.
 */
public interface OperationCallback
{
    void onOperationFinished(OperationResult result);

    void onOperationCancelled(OperationResult result);

    void onOperationFailed(OperationResult result, Throwable t);

    /**
     * Free text about the transfer, apart from its three outcomes.
     */
    void onOperationMessage(String text);
}
