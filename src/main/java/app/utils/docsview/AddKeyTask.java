/*
 * Finishes adding a key. On success it attaches the new value node as a child of the target field
 * in the local tree and tells the view the field changed with KEY_ADDED; on failure it shows the
 * error. Progress stops in both cases.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.tasks.base.Task;

class AddKeyTask extends Task
{
    final DocumentsManager owner;
    final Field targetField;
    final FieldNode value;
    final String title;
    final ResultsView view;


    AddKeyTask(DocumentsManager owner, ResultsView view, String title,
        Field targetField, FieldNode value)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.targetField = targetField;
        this.value = value;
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
        }
        else
        {
            targetField.addChild(value);
            view.fieldChanged(targetField, ChangeKind.KEY_ADDED);
        }
        view.stopProgress();
    }
}
