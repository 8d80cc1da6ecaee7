package t3.tools;

import app.utils.docsview.Severity;

/**
 * Receives what ToolOutputParser reads from a mongo tool's output lines.
 */
public interface ToolOutputHandler {

    /** A message about one collection (writing, restoring, reading metadata). */
    void onCollectionMessage(String db, String col, String msg, Severity severity);

    /** A message about the whole run (the final summary). */
    void onMessage(String msg, Severity severity);

    /** Progress of one collection: done so far of total (total 0 when unknown). */
    void onProgress(String db, String col, long done, long total);

    /** The tool failed. */
    void onError(String msg);

    /** One collection is finished, with its document count. */
    void onCollectionDone(String db, String col, String msg, long total);

    /** Any other line. */
    void onLog(String msg, Severity severity);
}
