/*
 * Turns callbacks from a JSON validation run into view updates posted to the UI thread. The
 * finished, cancelled and error callbacks each tell the owner the operation is done first, then
 * stop if the view is not current for this operation. Otherwise they show the validated document
 * count, or report the cancellation or error under "Validate JSON".
 */
package app.utils.docsview;

import utils.jsonimport.ValidationResult;

class ValidationListener implements utils.jsonimport.ValidationListener
{
    final DocumentsManager owner;
    final Operation operation;
    final ResultsView view;

    ValidationListener(DocumentsManager owner, ResultsView view, Operation operation)
    {
        this.owner = owner;
        this.view = view;
        this.operation = operation;
    }


    @Override
    public void onFinished(ValidationResult result)
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.showResult("Validate JSON", result.getDocumentCount() + " documents validated");
        });
    }

    @Override
    public void onCancelled(ValidationResult result)
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            // Cancellation is reported as an error with a fixed message, and the result passed in
            // is not used.
            view.reportError("Validate JSON", new Exception("Validation cancelled"));
        });
    }

    @Override
    public void onError(ValidationResult result, Throwable t)
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.reportError("Validate JSON", t);
        });
    }
}
