/*
 * Reports an add-value operation across documents. After stopping progress it either shows the
 * error, or shows a message naming the value and the inherited count of documents and then
 * refreshes the view.
 */
package app.utils.docsview;

import t3.utils.tasks.base.Task;

class AddValueTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final String valueName;


    AddValueTask(DocumentsManager owner, ResultsView view, String title,
        String valueName)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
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
            view.showError(title, getError());
        }
        else
        {
            // The wording is singular only when count is exactly 1; for example, count 3 gives
            // "'x' added to 3 documents."
            view.showMessage(title, "'" + valueName + "' added to " + count +
                   (count == 1 ? " document." : " documents."));
            view.refresh();
        }
    }
}
