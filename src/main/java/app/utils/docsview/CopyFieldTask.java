/*
 * Handles the single-field counterpart of the array-element copy step. Success needs both no
 * failure and the success flag; it marks the copied field in the comparison and redraws fields.
 * Any other outcome reports an error and refreshes the view.
 */
package app.utils.docsview;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class CopyFieldTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final boolean success;
    final FieldNode document;

    CopyFieldTask(DocumentsManager owner, ResultsView view,
        boolean success, FieldNode document)
    {
        this.owner = owner;
        this.view = view;
        this.success = success;
        this.document = document;
    }


    @Override
    public void run()
    {
        if( view.isDisposed() ) {
            return;
        }

        view.stopProgress();

        if( !hasFailed() && success )
        {   
            view.getComparison().fieldCopied(document);
            // The cast picks the DocumentTree overload of refreshField for the null argument.
            view.refreshField((DocumentTree) null);
        }
        else
        {
            view.reportError("Failed to copy field", getError());
            view.refresh();
        }
    }
}
