/*
 * Finishes a key rename after stopping progress, showing the error on failure. Otherwise a rename
 * across all documents reports the modified count and refreshes the view. A single rename updates
 * the local node's name and signals FIELD_RENAMED for it.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class RenameKeyTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final boolean allDocuments;
    final String newKey;
    final FieldNode document;
    final String newKeyName;


    RenameKeyTask(DocumentsManager owner, ResultsView view, String title,
        boolean allDocuments, String newKey, FieldNode document, String newKeyName)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.allDocuments = allDocuments;
        this.newKey = newKey;
        this.document = document;
        this.newKeyName = newKeyName;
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
            if( allDocuments )
            {
                // newKey goes into the message; for example, count 2 gives "Renamed key to 'name'
                // :" followed by "2 documents modified." on the next line.
                String text = "Renamed key to '" + newKey + "' :\n" +
                              count + (count == 1 ? " document " : " documents ") +
                              "modified.";

                view.showMessage(title, text);
                view.refresh();
            }
            else
            {
                // The local node gets newKeyName, which is separate from newKey. The view is
                // notified of the change rather than refreshed.
                document.setName(newKeyName);
                view.fieldChanged(document, ChangeKind.FIELD_RENAMED);
            }
        }
    }
}
