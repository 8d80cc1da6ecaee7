package app.utils.docsview;

import t3.utils.tasks.base.Task2;

/**
 * Background work of a documents view on its collection; count holds the documents handled.
 */
abstract class DocumentsTask extends Task2
{
    final DocumentsManager manager;

    DocumentsTask(DocumentsManager manager)
    {
        this.manager = manager;
    }
}
