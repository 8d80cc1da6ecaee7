/*
 * Reports the outcome of an add-field operation to the view. On failure it shows the error under
 * the title and refreshes the whole view; on success it stops progress and redisplays the root of
 * the document that holds the new field.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class AddFieldTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final FieldNode document;


    AddFieldTask(DocumentsManager owner, ResultsView view, String title,
        FieldNode document)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.document = document;
    }


    @Override
    public void run()
    {
        if( view.isDisposed() ) {
            return;
        }

        if( hasFailed() )
        {   
            view.showError(title, getError());
            view.stopProgress();
            view.refresh();
        }
        else
        {
            view.stopProgress();
            view.showDocument(document.getRoot());
        }
    }
}
