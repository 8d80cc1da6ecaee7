/*
 * Relays a server-side task to the view. Each server message is appended to the output, and the
 * finish callback tells the owner the operation is done and then shows a result. Both callbacks
 * post to the UI thread and skip the view once it is not current for this operation.
 */
package app.utils.docsview;

class ServerTaskListener implements t3.utils.server3t.ServerTaskCallback
{
    final DocumentsManager owner;
    final Operation operation;
    final ResultsView view;

    ServerTaskListener(DocumentsManager owner, ResultsView view, Operation operation)
    {
        this.owner = owner;
        this.view = view;
        this.operation = operation;
    }


    @Override
    public void onServerMessage(String text)
    {
        view.asyncExecOnUiThread(() ->
        {
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.appendOutput(text, 2, Severity.NORMAL);
        });
    }


    @Override
    public void onServerTaskFinished()
    {
        view.asyncExecOnUiThread(() ->
        {
            owner.operationDone(operation);
            if( !view.isCurrent(operation) ) {
                return;
            }

            view.showResult("Server task", "finished");
        });
    }
}
