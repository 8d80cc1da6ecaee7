/*
 * Applies the outcome of a document synchronization to a comparison view. It first reports the
 * operation done to the owner. If the view is live and still current, it marks copied pairs and
 * removed documents in the comparison and decides whether a full re-compare is needed. It then
 * folds conflicts and the summary into the error, and finally either reports the error or stops
 * progress and redraws. Pairs and removed documents are read by index up to the counts, so the
 * lists must hold at least that many entries.
 */
package app.utils.docsview;

import java.util.List;

import t3.utils.TextUtils;
import t3.utils.compare.Direction;
import t3.utils.compare.SyncPair;
import t3.utils.document.DocumentTree;
import t3.utils.tasks.base.Task;
import t3.utils.tasks.sync.DocumentCounts;

class SyncDocumentsTask extends Task
{
    final DocumentsManager owner;
    final Operation operation;
    final ResultsView view;
    final DocumentCounts counts;
    final List<SyncPair> pairs;
    final Direction direction;
    final List removedDocs;
    final boolean showSummary;
    final boolean showAlways;


    SyncDocumentsTask(DocumentsManager owner, Operation operation, ResultsView view, DocumentCounts counts,
        List<SyncPair> syncPairs, Direction copyDirection, List removed, boolean showSummary, boolean showAlways)
    {
        this.owner = owner;
        this.operation = operation;
        this.view = view;
        this.counts = counts;
        this.pairs = syncPairs;
        this.direction = copyDirection;
        this.removedDocs = removed;
        this.showSummary = showSummary;
        this.showAlways = showAlways;
    }


    @Override
    public void run()
    {
        // operationDone comes before the disposal and current-operation checks, so the owner hears
        // of completion in every case.
        owner.operationDone(operation);
        if( view.isDisposed() ) {
            return;
        }

        if( !view.isCurrent(operation) ) {
            return;
        }

        for(int i = 0; i < counts.getPairCount(); i++)
        {
            if( pairs.get(i).selected )
            {
                // With direction SOURCE the copied document is the pair's source and its
                // counterpart is the target; any other direction swaps the roles.
                Object doc = direction == Direction.SOURCE ?
                                pairs.get(i).source :
                                pairs.get(i).target;
                view.getComparison().documentCopied(doc, direction,
                    direction == Direction.SOURCE ?
                    pairs.get(i).target :
                    pairs.get(i).source);
            }
        }

        for(int i = 0; i < counts.getRemovedCount(); i++)
        {
            Object doc = removedDocs.get(i);
            // Removed documents are reported against the location opposite the copy direction.
            view.getComparison().documentRemoved(doc, direction.getOppositeLocation());
        }

        // recompare decides whether the end of the method does a full refresh or a field-only
        // redraw.
        boolean recompare = false;
        if( showSummary )
        {
            // When there are removals, a full re-compare replaces marking each selected pair as
            // synchronized.
            if( counts.getRemovedCount() > 0 ) {
                recompare = true;
            }
            else if( !hasFailed() )
            {
                for(int i = 0; i < counts.getPairCount(); i++)
                {
                    SyncPair pair = pairs.get(i);
                    if( pair.selected ) {
                        view.getComparison().documentSynchronized(direction == Direction.SOURCE ?
                                        pair.source : pair.target, direction);
                    }
                }
            }
        }

        if( hasFailed() ) {
            recompare = true;
        }

        // Conflicts turn into an error that wraps the previous one as its cause. For direction
        // SOURCE the message ends "...already existed in the target collection."
        if( counts.getConflictCount() > 0 )
        {
            String message = "";
            if( hasFailed() ) {
                message += getErrorMessage() + "\n\n";
            }

            message += counts.getConflictCount() +
                TextUtils.plural(" document", counts.getConflictCount()) +
                " couldn't be synchronized because another document with " +
                "the same _id\nalready existed in the " +
                (Direction.TARGET.equals(direction) ? "source" : "target") +
                " collection.";

            recompare = true;
            setError(new Exception(message, getError()));
        }

        String summary = "";
        // A summary is built only for more than one pair; with a single pair it starts empty and
        // only removals can add to it.
        if( pairs.size() > 1 ) {
            summary = "Synchronized " + count +
                      TextUtils.pluralOf(" document", count) +
                      " from " + (direction == Direction.SOURCE ?
                      "source to target." : "target to source.");
        }

        if( counts.getRemovedCount() > 0 ) {
            summary += "\nRemoved " + counts.getRemovedCount() +
                       (direction == Direction.SOURCE ?
                        " target-only" : " source-only") +
                       TextUtils.plural(" document", counts.getRemovedCount());
        }

        if( hasFailed() )
        {
            // The summary is appended to the error text, so the report also shows what was done.
            setError(new Exception(getErrorMessage() + "\n\n" + summary, getError()));
            view.reportError("Failed to synchronize document", getError());

            if( recompare ) {
                view.refresh();
            }
        }
        else
        {
            view.stopProgress();
            
            if( recompare ) {
                view.refresh();
            }
            else {
                view.refreshField((DocumentTree) null);
            }

            // The notice needs showSummary and a non-empty summary, plus either showAlways or at
            // least one conflict.
            if( showSummary && !summary.isEmpty() )
            {
                // Show a summary notification if always requested or if
                // some documents weren't synchronized.
                if( showAlways || counts.getConflictCount() > 0 ) {
                    view.showMessage("Synchronized Documents", summary);
                }
            }
        }
    }
}
