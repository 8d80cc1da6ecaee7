/*
 * Runs one import on the calling thread: it starts the source, prepares the writer, then copies
 * every cursor pair into the writer. Status, progress and the final result reach the operation
 * only through DialogSizes.runLater. The try-with-resources block closes the source on both
 * success and failure.
 */
package t3.utils.transfer.jsonimport.task;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.docsview.Severity;
import t3.utils.background.Operation;
import t3.utils.document.DocumentTree;
import t3.utils.resultset.DocumentCursor;
import t3.utils.resultset.DocumentSource;
import t3.utils.swt.DialogSizes;
import t3.utils.transfer.jsonimport.dump.CollectionWriter;

/**
 * Imports the documents of a source into a collection, showing progress (position of total) on
 * an operation and finishing it with the counts, or with the source's error.
 */
public class DocumentImportTask {

    private final DocumentSource source;
    private final CollectionWriter writer;

    public DocumentImportTask(DocumentSource source, CollectionWriter writer) {
        this.source = source;
        this.writer = writer;
    }

    /** Runs the import on the calling thread. */
    public void run(Operation operation) {
        try (DocumentSource s = source) {
            // Each status message from the source becomes a log line on the operation.
            s.execute(status -> DialogSizes.runLater(() -> operation.logLine((String) status, 0, Severity.NORMAL)));
            writer.prepare();
            DocumentCursor cursor = s.createCursor();
            long total = s.count();
            long n = 0;
            while (cursor.hasNext()) {
                Pair next = cursor.next();
                writer.write((DocumentTree) next.getFirst(), (Document) next.getSecond(), null);
                // Progress is reported every 100 documents, so it is not queued once per document.
                // position is copied into a local before the lambda captures it.
                if (++n % 100 == 0) {
                    long position = cursor.getPosition();
                    DialogSizes.runLater(() -> operation.progress(position, total));
                }
            }
            writer.close();
            String text = writer.getWritten() + " documents imported into " + writer.getTargetName()
                + (writer.getSkipped() > 0 ? ", " + writer.getSkipped() + " skipped" : "");
            DialogSizes.runLater(() -> operation.done("Import", text));
        } catch (Exception e) {
            Logger.error(e, "Import failed");
            DialogSizes.runLater(() -> operation.error("", e));
        }
    }
}
