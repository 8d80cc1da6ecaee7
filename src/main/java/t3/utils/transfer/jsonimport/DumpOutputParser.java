package t3.utils.transfer.jsonimport;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.docsview.Severity;
import t3.tools.ToolCommand;
import t3.tools.ToolOutputHandler;
import t3.tools.ToolOutputParser;
import t3.utils.background.Operation;
import utils.jsonimport.ToolOutputTracker;

/**
 * Follows mongodump's output: each collection's operation shows what is written, its progress
 * (documents of total) and is finished when the tool reports the collection done.
 */
public class DumpOutputParser extends ToolOutputTracker implements ToolOutputHandler {

    public DumpOutputParser(ToolCommand command, Map sinks, Operation parent) {
        super(command, parent, sinks);
        pending.set(sinks.size());
    }

    /** The key of a database's users and roles operation. */
    public static String usersKey(String db) {
        return operationKey(db, ToolOutputParser.USERS);
    }

    /** The key of the oplog operation. */
    public static String oplogKey() {
        // The oplog belongs to no database, so its key is fixed.
        return "$oplog";
    }

    @Override
    protected void processLine(String line) {
        try {
            // A line that fails to parse is logged and skipped, so the rest of the output is still
            // followed.
            ToolOutputParser.parse(line, this);
        } catch (RuntimeException e) {
            Logger.warn(e, "Parsing output {0}", line);
        }
    }

    @Override
    public void onCollectionMessage(String db, String col, String msg, Severity severity) {
        withOperation(operationKey(db, col), operation -> operation.logLine(msg, 0, severity));
    }

    @Override
    public void onMessage(String msg, Severity severity) {
        logMessage(msg, severity);
    }

    @Override
    public void onProgress(String db, String col, long done, long total) {
        withOperation(operationKey(db, col), operation -> operation.progress(done, total));
    }

    @Override
    public void onError(String msg) {
        // Tool errors become log entries titled "Error"; no operation is failed here.
        logEntry("Error", msg);
    }

    @Override
    public void onCollectionDone(String db, String col, String msg, long total) {
        // Counts every collection the tool reports done, before its operation is looked up.
        processedCount.incrementAndGet();
        withOperation(operationKey(db, col), operation -> operation.done("", msg));
    }

    @Override
    public void onLog(String msg, Severity severity) {
        logMessage(msg, severity);
    }
}
