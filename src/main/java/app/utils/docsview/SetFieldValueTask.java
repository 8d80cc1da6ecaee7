/*
 * Finishes setting a field value. Progress stops either way. On failure the error is shown and the
 * document is redisplayed from its root; on success nothing else in the view changes.
 */
package app.utils.docsview;

import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class SetFieldValueTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final FieldNode document;


    SetFieldValueTask(DocumentsManager owner, ResultsView view,
        String title, FieldNode document)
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
            // Redrawing from the root covers the whole document that contains the field.
            view.showDocument(document.getRoot());
        }
        else
        {
            view.stopProgress();
        }
    }
}
