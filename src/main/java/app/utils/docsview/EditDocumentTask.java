/*
 * Finishes saving an edited document. On failure it shows the error, sets the document node's name
 * to the given message and redisplays it. On success only a ResultsViewTree is told the document
 * was saved, and other views get no notice. Progress stops either way.
 */
package app.utils.docsview;

import t3.utils.compare.ResultsViewTree;
import t3.utils.document.FieldNode;
import t3.utils.tasks.base.Task;

class EditDocumentTask extends Task
{
    final DocumentsManager owner;
    final ResultsView view;
    final String title;
    final FieldNode document;
    final String message;


    EditDocumentTask(DocumentsManager owner, ResultsView view, String title,
        FieldNode document, String message)
    {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.document = document;
        this.message = message;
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
            document.setName(message);

            view.showDocument(document);
        }
        else
        {
            if( view instanceof ResultsViewTree viewTree )
            {
                viewTree.documentSaved(document);
            }
        }

        view.stopProgress();
    }
}
