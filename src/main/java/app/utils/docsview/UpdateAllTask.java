/*
 * Reports the end of an update-all run through callbacks supplied by the caller. A failure passes
 * onError a message with the number already updated and the error. Success passes onSuccess a
 * summary built from the inherited count.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.tasks.base.Task;

class UpdateAllTask extends Task
{
    final DocumentsManager owner;
    final BiConsumer onError;
    final Function onSuccess;


    UpdateAllTask(DocumentsManager owner, BiConsumer onError, Function onSuccess)
    {
        this.owner = owner;
        this.onError = onError;
        this.onSuccess = onSuccess;
    }


    @Override
    public void run()
    {
        if( hasFailed() ) {
            onError.accept("Failed to update (all) documents: " + count +
                           " documents were updated.", getError());
        }
        else {
            onSuccess.apply(count + " documents updated.");
        }
    }
}
