/*
 * Routes each event parsed from the import tool's output to the owner's operations. Collection
 * events go to the operation keyed by database and collection, general messages go to every
 * operation, and errors and log lines go to the owner's own log.
 */
package utils.jsonimport;

import t3.tools.ToolOutputHandler;
import t3.utils.TextUtils;
import app.utils.docsview.Severity;

class ParserCallback implements ToolOutputHandler {
	final ImportOutputParser owner;

	ParserCallback(ImportOutputParser owner) {
		this.owner = owner;
	}

	@Override
	public void onCollectionMessage(String db, String col, String msg, Severity severity) {
		owner.withOperation(ToolOutputTracker.operationKey(db, col), operation -> operation.logLine(msg, 0, severity));
	}

	@Override
	public void onMessage(String msg, Severity severity) {
		owner.forEachOperation(operation -> operation.logLine(msg, 0, severity));
	}

	@Override
	public void onProgress(String db, String col, long done, long total) {
		// A progress bar is used only when the GZIP flag was not set; otherwise the done amount is
		// logged as a formatted size line, and total is ignored.
		if (owner.uncompressed)
			owner.withOperation(ToolOutputTracker.operationKey(db, col), operation -> operation.progress(done, total));
		else {
			owner.withOperation(ToolOutputTracker.operationKey(db, col), operation -> operation
					.logLine("Imported " + TextUtils.formatSize(done), 0, Severity.NORMAL));
		}
	}

	@Override
	public void onError(String msg) {
		owner.logEntry("Error", msg);
	}

	@Override
	public void onCollectionDone(String db, String col, String msg, long total) {
		// The collection is counted as processed before its operation is marked done.
		owner.processedCount.incrementAndGet();

		owner.withOperation(ToolOutputTracker.operationKey(db, col), operation -> {
			operation.done("", msg);
		});
	}

	@Override
	public void onLog(String msg, Severity severity) {
		owner.logMessage(msg, severity);
	}

}
