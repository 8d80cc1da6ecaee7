/*
 * Handles the end of a field removal on the view's side after stopping progress. A failure shows
 * the error under the title instead of refreshing anything.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

/**
 * Completion step after removing a field. Without allDocuments only that field is refreshed; with
 * it the count is reported and the whole view refreshed.
 */
class RemoveFieldTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final boolean allDocuments;
    final FieldNode document;


    RemoveFieldTask(DocumentsManager owner, ResultsView view, String title,
        boolean allDocuments, FieldNode document)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.allDocuments = allDocuments;
        this.document = document;
    }


    @Override
    public void run()
    {
        // A disposed view is left alone, and that includes its progress indicator.
        if( view.isDisposed() ) {
            return;
        }

        view.stopProgress();

        if( hasFailed() )
        {
            view.showError(title, getError());
        }
        else if( !allDocuments )
        {
            view.refreshField(document);
        }
        else
        {
            // The message uses the removed node's key and the inherited count; for example, key
            // "age" with count 1 gives "'age' removed from 1 document."
            String message = "'" + document.getKey() +
                             "' removed from " + count +
                             (count == 1 ? " document." : " documents.");

            view.showMessage(title, message);
            view.refresh();
        }
    }
}
