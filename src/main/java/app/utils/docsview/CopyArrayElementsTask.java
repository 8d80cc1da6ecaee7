/*
 * Reports the result of copying array elements in a comparison view. Only when the task has not
 * failed and the success flag is set does it tell the comparison about each copied element and
 * redraw fields. Any other outcome reports an error and refreshes the whole view.
 */
package app.utils.docsview;

import java.util.List;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class CopyArrayElementsTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final boolean success;
    final List<FieldNode> elements;

    CopyArrayElementsTask(DocumentsManager owner, ResultsView view,
        boolean success, List<FieldNode> elements)
    {
        this.owner = owner;
        this.view = view;
        this.success = success;
        this.elements = elements;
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
            for(FieldNode doc : elements) {
                view.getComparison().fieldCopied(doc);
            }
            view.refreshField((DocumentTree) null);
        }
        else
        {
            view.reportError("Failed to copy array elements", getError());
            view.refresh();
        }
    }
}
