package app.utils.docsview;

import t3.utils.tasks.base.Task;

/**
 * Completion step after adding a value to matching documents, reporting how many were changed.
 */
class AddValueTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String key;
    final String valueName;


    AddValueTask(DocumentsManager owner, ResultsView view, String key,
        String valueName)
    {
        this.owner = owner;
        this.view = view;
        this.key = key;
        this.valueName = valueName;
    }


    @Override
    public void run()
    {
        if( view.isDisposed() ) {
            return;
        }

        view.stopProgress();

        if( hasFailed() )
        {
            view.showError(key, getError());
        }
        else
        {
            // Example: count 2 with valueName "x" gives "'x' added to 2 documents.".
            view.showMessage(key, "'" + valueName + "' added to " + count +
                   (count == 1 ? " document." : " documents."));
            view.refresh();
        }
    }
}
