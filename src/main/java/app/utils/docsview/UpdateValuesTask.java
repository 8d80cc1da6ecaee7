/*
 * Completion step that runs repeatedly while a list of values is updated. runCount counts the
 * calls. While it is no larger than the number of values, the view's progress is advanced with the
 * inherited count and the index; the next call shows the final message and refreshes.
 */
package app.utils.docsview;

import java.util.List;

import t3.utils.tasks.base.Task;

class UpdateValuesTask extends Task
{
    int runCount = 0;

    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final List values;
    final int index;
    final String valueName;


    UpdateValuesTask(DocumentsManager owner, ResultsView view, String title,
        List values, int index, String valueName)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.values = values;
        this.index = index;
        this.valueName = valueName;
    }


    @Override
    public void run()
    {
        // The increment comes before the disposal check, so calls made on a disposed view still
        // count.
        runCount++;

        if( view.isDisposed() ) {
            return;
        }

        if( hasFailed() )
        {   
            view.showError(title, getError());
            view.stopProgress();
            view.refresh();
            return;
        }

        // For example, with 3 values, calls 1 to 3 update progress and call 4 shows the message.
        if( runCount <= values.size() )
        {   
            view.updateProgress(count, index);
        }
        else
        {
            String message = "Value updated for " + valueName + " in " +
                             count + (count == 1 ? " document." : " documents.");

            view.showMessage(title, message);
            view.stopProgress();
            view.refresh();
        }
    }
}
