package t3.utils.tasks.export.jobs;

import t3.utils.background.Operation;
import t3.utils.export.source.ExportSource;

/**
 * The work of one export unit: reads the source and writes the result, showing its progress on
 * the operation and finishing it (done or error).
 */
public abstract class ExportJob {

    /** Runs the export on the calling (background) thread, or starts it there. */
    public abstract void run(ExportSource source, Operation operation) throws Exception;
}
