/*
 * Receives callbacks from a transfer operation (import, export or copy) and turns them into view
 * updates posted to the UI thread. The finish, cancel and fail callbacks first tell the owner the
 * operation is done. They then return early if the view is no longer current for this operation,
 * so results of an older run are not shown. Messages only update the status line, prefixed by the
 * given text.
 */
package app.utils.docsview;

import com.google.common.base.Strings;

import t3.utils.tasks.transfer.OperationType;
import t3.utils.tasks.transfer.progress.OperationResult;

class OperationListener implements t3.utils.tasks.transfer.progress.OperationCallback
{
    final DocumentsManager owner;
    final Operation operation;
    final OperationType operationType;
    final boolean reportResults;
    final String prefix;
    final ResultsView view;


    OperationListener(DocumentsManager owner, ResultsView view, Operation operation, OperationType opType,
        boolean reportResults, String prefix)
    {
        this.owner = owner;
        this.view = view;
        this.operation = operation;
        this.operationType = opType;
        this.reportResults = reportResults;
        this.prefix = prefix;
    }


    @Override
    public void onOperationFinished(OperationResult result)
    {
        view.asyncExecOnUiThread(() ->
        {
            // operationDone runs before the isCurrent check, so the owner learns of completion
            // even when the view has moved on to another operation.
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.setStatus(operationType.toString() + " finished");

            // When reportResults is false, only the title is filled in and the message is left
            // empty.
            String message = "";
            if( reportResults )
            {
                String dataStats = result.getStatistics();
                if( !Strings.isNullOrEmpty(dataStats) ) {
                    view.showMessage(operationType.toString(), dataStats);
                }

                // Skipped documents are subtracted from the processed total; for example, 10
                // processed with 2 skipped gives "8 document(s) imported, 2 skipped."
                message = (result.getProcessedCount() - result.getSkippedCount()) + " document(s) ";

                // Any other operation type adds no verb, which leaves just the count.
                switch( operationType )
                {
                    case IMPORT:
                        message += "imported";
                        break;
                    case EXPORT:
                        message += "exported";
                        break;
                    case COPY:
                        message += "copied";
                        break;
                }

                message += result.getSkippedCount() == 0 ?
                           "." : ", " + result.getSkippedCount() + " skipped.";
            }
            view.showResult(operationType.toString() + " Documents", message);
        });
    }


    @Override
    public void onOperationCancelled(OperationResult result)
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.reportError(operationType.toString() + " Documents",
                new Exception(operationType.toString() + " cancelled"));
        });
    }


    @Override
    public void onOperationFailed(OperationResult result, Throwable t)
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.reportError(operationType.toString() + " Documents", t);
        });
    }


    @Override
    public void onOperationMessage(String text)
    {
        view.asyncExecOnUiThread(() ->
        {
            if( !view.isCurrent(operation) ) {
                return;
            }

            // There is no operationDone here, because messages arrive while the operation is still
            // running.
            view.setStatus(prefix + text);
        });
    }
}
