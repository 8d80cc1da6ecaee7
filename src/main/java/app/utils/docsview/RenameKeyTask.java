package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

/**
 * Completion step after a key rename, either across documents with a message or on one shown
 * document.
 */
class RenameKeyTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String key;
    final boolean isRename;
    final String newKey;
    final FieldNode document;
    final String newKeyName;


    RenameKeyTask(DocumentsManager owner, ResultsView view, String key,
        boolean isRename, String newKeyName, FieldNode document, String newKey)
    {
        this.owner = owner;
        this.view = view;
        this.key = key;
        this.isRename = isRename;
        // The constructor parameters newKeyName and newKey are stored crosswise: newKey holds the
        // newKeyName argument and newKeyName holds the newKey argument.
        this.newKey = newKeyName;
        this.document = document;
        this.newKeyName = newKey;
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
            if( isRename )
            {
                String text = "Renamed key to '" + newKey + "' :\n" +
                              count + (count == 1 ? " document " : " documents ") +
                              "modified.";

                view.showMessage(key, text);
                view.refresh();
            }
            else
            {
                // The shown document is renamed in place and only that field is redrawn.
                document.setName(newKeyName);
                view.fieldChanged(document, ChangeKind.FIELD_RENAMED);
            }
        }
    }
}
