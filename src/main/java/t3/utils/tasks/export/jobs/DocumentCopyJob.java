package t3.utils.tasks.export.jobs;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.background.Operation;
import t3.utils.export.source.ExportSource;
import t3.utils.resultset.DocumentCursor;
import t3.utils.resultset.DocumentSource;
import t3.utils.swt.DialogSizes;

/**
 * An export job that reads the source's documents one by one and hands each to accept, showing
 * the count every 100 documents and at the end.
 */
abstract class DocumentCopyJob extends ExportJob {

    protected abstract void begin() throws Exception;

    protected abstract void accept(Document doc) throws Exception;

    /** Ends the job; returns the text shown when done. */
    protected abstract String end(long count) throws Exception;

    @Override
    public void run(ExportSource source, Operation operation) throws Exception {
        long n = 0;
        // The source closes even on failure; end is reached only after it closed and nothing
        // threw.
        try (DocumentSource documents = source.openDocuments()) {
            documents.execute(status -> DialogSizes.runLater(() -> operation.logLine((String) status, 0,
                app.utils.docsview.Severity.NORMAL)));
            DocumentCursor cursor = documents.createCursor();
            // Runs only once the source is open and its cursor made, so a source that fails to
            // open never triggers a drop.
            begin();
            while (cursor.hasNext()) {
                Pair next = cursor.next();
                accept((Document) next.getSecond());
                // Example: 250 documents report progress at 100 and 200; the final count comes
                // with end.
                if (++n % 100 == 0) {
                    // Final copy for the lambda, since n keeps changing.
                    long done = n;
                    DialogSizes.runLater(() -> operation.logLine(done + " documents", 0, app.utils.docsview.Severity.NORMAL));
                }
            }
        }
        // Runs on the background thread; only the UI updates go through runLater.
        String text = end(n);
        DialogSizes.runLater(() -> operation.done("Export", text));
    }
}
