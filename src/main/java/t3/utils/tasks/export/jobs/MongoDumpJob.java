package t3.utils.tasks.export.jobs;

import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.utils.background.Operation;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.formatoptions.DumpOptions;
import t3.utils.export.source.ExportSource;
import utils.jsonimport.dump.BsonExporter;

/**
 * The mongodump job: dumps what the options name through BsonExporter, which shows a child
 * operation per collection and finishes the operation when the tool ends.
 */
public class MongoDumpJob extends ExportJob {

    private final ToolContext context;
    private final ConnectionSettings settings;
    private final ToolCommand options;

    public MongoDumpJob(ToolContext context, ConnectionSettings settings, ToolCommand options) {
        this.context = context;
        this.settings = settings;
        this.options = options;
    }

    @Override
    public void run(ExportSource source, Operation operation) {
        // Each error the exporter reports is shown on the operation with an empty title. Finishing
        // the operation is left to the exporter.
        new BsonExporter(context, settings, new DumpOptions(options))
            .export(operation, e -> operation.error("", (Throwable) e));
    }
}
