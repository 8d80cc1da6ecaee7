package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

/**
 * Completion step after a checked value update. In value mode the count is reported and the view
 * refreshed; otherwise the root document is shown.
 */
class UpdateValueCheckTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String key;
    final boolean valueMode;
    final String valueName;
    final FieldNode document;


    UpdateValueCheckTask(DocumentsManager owner, ResultsView view,
        String key, boolean valueMode, String valueName, FieldNode document)
    {
        this.owner = owner;
        this.view = view;
        this.key = key;
        this.valueMode = valueMode;
        this.valueName = valueName;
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
            view.showError(key, getError());
            view.stopProgress();
            view.refresh();
        }
        else
        {
            if( valueMode )
            {
                // Example: count 1 gives "in 1 document.", any other count the plural.
                String message = "Value updated for " + valueName + " in " +
                                 count + (count == 1 ? " document." : " documents.");

                view.showMessage(key, message);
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
}
