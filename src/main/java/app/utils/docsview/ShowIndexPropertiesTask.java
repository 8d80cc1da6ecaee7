/*
 * Handles only the failure of an index-properties request by showing the error and stopping
 * progress. It does nothing on success or when the view is disposed.
 */
package app.utils.docsview;

import t3.utils.tasks.base.Task;

class ShowIndexPropertiesTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;

    ShowIndexPropertiesTask(DocumentsManager owner, ResultsView view)
    {
        this.owner = owner;
        this.view = view;
    }


    @Override
    public void run()
    {
        if( view.isDisposed() ) {
            return;
        }

        if( hasFailed() )
        {
            view.showError("Index Properties", getError());
            view.stopProgress();
        }
    }
}
