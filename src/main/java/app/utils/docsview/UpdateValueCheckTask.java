/*
 * Finishes a value update. A failure shows the error, stops progress and refreshes the view.
 * Success in value mode reports how many documents changed and refreshes; outside value mode only
 * the edited document is redisplayed from its root.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class UpdateValueCheckTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final boolean valueMode;
    final String valueName;
    final FieldNode document;


    UpdateValueCheckTask(DocumentsManager owner, ResultsView view,
        String title, boolean valueMode, String valueName, FieldNode document)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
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
            view.showError(title, getError());
            view.stopProgress();
            view.refresh();
        }
        else
        {
            if( valueMode )
            {
                // For example, valueName "status" with count 4 gives "Value updated for status in
                // 4 documents.", and count 1 ends in "1 document."
                String message = "Value updated for " + valueName + " in " +
                                 count + (count == 1 ? " document." : " documents.");

                view.showMessage(title, message);
                view.stopProgress();
                view.refresh();
            }
            else
            {
                view.stopProgress();
                // Only the local tree is redrawn here; the whole view is not refreshed.
                view.showDocument(document.getRoot());
            }
        }
    }
}
