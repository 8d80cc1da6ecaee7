package app.utils.docsview;

import t3.utils.ScanWriter;
import t3.utils.analysis.Analysis;
import t3.utils.document.Document;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;

/**
 * Receives the progress, status and results of a background task.
 */
public interface TaskListener {

    /** The operation that owns this listener. */
    Operation getOwner();

    /** Sets the operation that owns this listener. */
    void setOwner(Operation owner);

    /** Whether this listener belongs to the given operation. */
    boolean isOwnedBy(Operation operation);

    /** The task finished. */
    void done();

    /** The task finished with a message. */
    void done(String title, String message);

    /** The task finished with a message, shown asynchronously if async. */
    void done(String title, String message, boolean async);

    /** The task failed. */
    void error(String message, Throwable throwable);

    /** Progress: done of total units. */
    void progress(long done, long total);

    /** Shows a status message on the given status line. */
    void logLine(String message, int index, Severity severity);

    /** Whether the receiving UI is gone. */
    boolean isDisposed();

    /** Runs the runnable on the UI thread, later. */
    void asyncExecOnUiThread(Runnable runnable);

    /** Reports a problem with its log text. */
    void report(String message, String logText, Throwable e);

    /** Output of a script, with a prefix. */
    void output(String prefix, String script);

    /** A document was opened. */
    void documentOpened(FieldNode doc);

    /** A document changed. */
    void documentChanged(FieldNode doc, ChangeKind kind);

    /** A document was closed. */
    void documentClosed(FieldNode doc);

    /** Work on a document failed. */
    void documentFailed(FieldNode doc, Object bitSet, Throwable e);

    /** Work on a document failed, with a message. */
    void documentFailed(FieldNode doc, String message, Throwable e);

    /** A document was removed. */
    void documentRemoved(DocumentTree doc);

    /** Pending results should be written out. */
    void flush();

    /** A document was replaced by another. */
    void documentMoved(DocumentTree from, DocumentTree to);

    /** A scan delivered results; stopScan ends it. */
    void scanned(ScanWriter scanWriter, boolean stopScan);

    /** A document was loaded. */
    void documentLoaded(DocumentTree doc);

    /** The document the task works on. */
    Document getDocument();

    /** The analysis the task works on, if any. */
    Analysis getAnalysis();
}
