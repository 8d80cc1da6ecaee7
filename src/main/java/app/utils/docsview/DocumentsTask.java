package app.utils.docsview;

import t3.utils.tasks.base.BackgroundTask;

/**
 * Background work of a documents view on its collection; count holds the documents handled.
 */
abstract class DocumentsTask extends BackgroundTask
{
    /**
     * The manager of the collection this task works on, fixed at construction.
     */
    final DocumentsManager manager;

    DocumentsTask(DocumentsManager manager)
    {
        this.manager = manager;
    }
}
