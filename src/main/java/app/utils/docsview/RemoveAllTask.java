/*
 * Reports the end of a remove-all run through two callbacks supplied by the caller. A failure
 * hands onError a message with the number already removed plus the error. Success passes onSuccess
 * a summary built from the inherited count.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.tasks.base.Task;

class RemoveAllTask extends Task
{
    final DocumentsManager owner;
    final BiConsumer onError;
    final Function onSuccess;


    RemoveAllTask(DocumentsManager owner, BiConsumer onError, Function onSuccess)
    {
        this.owner = owner;
        this.onError = onError;
        this.onSuccess = onSuccess;
    }


    @Override
    public void run()
    {
        if( hasFailed() ) {
            onError.accept("Failed to remove (all) documents: " + count +
                           " documents were removed", getError());
        }
        else {
            onSuccess.apply(count + " documents removed.");
        }
    }
}
