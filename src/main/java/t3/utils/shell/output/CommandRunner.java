package t3.utils.shell.output;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.process.ShellProcessFactory;
import t3.utils.CommandOptions;
import t3.utils.connman.Connection;
import t3.utils.connman.ProgressReporter;
import t3.utils.document.DocumentTree;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.parser.tree.ParseResult;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.mongo.completion.MongoShellImpl;
import t3.utils.mongo.completion.ServerSupplier;
import t3.utils.mongo.completion.ShellOutput;
import t3.utils.mongo.completion.ShellSession;
import t3.utils.query.model.AggregateArgs;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.result.ResultChecks;

/**
 * This class executes commands in the mongo shell and breaking their results into output parts.
 */
public class CommandRunner
{
    /**
     * Used to run aggregate commands through the driver instead of the shell.
     */
    private final Connection connection;

    /**
     * The shell that actually runs queries.
     */
    private final MongoShellImpl queryRunner;

    /**
     * Used to detect shell commands that may invalidate the connection.
     */
    private final InvalidatingCallDetector invalidationDetector = new InvalidatingCallDetector();

    /** Used to split a command that has multiple commands into multiple command parts. */
    private final CommandSplitter commandSplitter;

    /**
     * Indicates that we've run a query that invalidates the current connection.  After that
     * happens, the connection used by this shell is not valid anymore.
     */
    private boolean          invalidated;

    /** Name of the database to use in queries. */
    private String           database;

    /**
     * Creates an instance.
     *
     * @param connection Used for aggregate queries.
     * @param database Initial database name
     */
    public CommandRunner(Connection connection,
                         String database,
                         Runnable onShellDisconnect,
                         ShellProcessFactory processFactory,
                         ServerSupplier serverSupplier)
    {
        this.connection =  connection;
        // Created before commandSplitter, which is given this shell.
        queryRunner     =  new MongoShellImpl(connection, database, onShellDisconnect, processFactory, serverSupplier);
        this.commandSplitter = new CommandSplitter(queryRunner, invalidationDetector);
        this.database   =  database;
    }

    /** Sets the database name used in queries. */
    public void setDatabase(String db) {
        database = db;
    }

    /**
     * Starts the underlying shell.
     *
     * @param reporter Reports progress.
     */
    public ShellOutput startShell(ProgressReporter reporter)
        throws Exception
    {
        return queryRunner.start(reporter);
    }

    /**
     * Executes the given command and returns the output parts of its results.
     */
    public List<OutputPart> execute(ShellRequest command) {
        List<OutputPart> results = new ArrayList<>();

        // Empty text runs nothing and yields no parts.
        if (command.getText().isEmpty()) {
            return results;
        }

        // In raw shell mode the script goes to the shell as one raw part. Invalidation is checked
        // only after running, so it affects later commands.
        if (command.isRaw())
        {
            OutputPart rs = runRaw(command);
            checkInvalidation(command);
            results.add(rs);
        }
        else {
            // The splitter found no commands; one empty text part is returned so the caller still
            // gets a result.
            List<ShellCommand> spans = commandSplitter.split(command);
            if (spans.isEmpty()) {
                results.add(emptyResult(command));
                return results;
            }

            for (ShellCommand span : spans) {
                // The driver connection is no longer valid, so even aggregate and live collection
                // commands run in the shell.
                if (invalidated) {
                    // Once an invalidating command has run, everything is run in the shell.
                    results.addAll(runSpan(span));
                }
                else {
                    if (span instanceof LiveCollectionCommand) {
                        results.add(runLiveCollection((LiveCollectionCommand) span));
                    }
                    else if (span instanceof AggregateCommand) {
                        results.add(runAggregate((AggregateCommand) span));
                    }
                    else {
                        results.addAll(runSpan(span));
                    }
                }

                // Recorded after the span ran, so an invalidating span itself still runs its usual
                // way. Later spans go to the shell.
                recordInvalidation(span);
            }
        }

        return results;
    }

    /**
     * Sticky: nothing in this class clears the flag.
     */
    private void recordInvalidation(ShellCommand span) {
        if (!invalidated && span.isInvalidated()) {
            invalidated = true;
        }
    }

    private void checkInvalidation(ShellRequest command) {
        // Raw requests bypass the splitter, so their text is parsed again here to detect
        // invalidating calls.
        ShellParser parser = new ShellParser(command.getText());
        ParseResult parseResult = parser.parse();
        if (invalidationDetector.check(parseResult.getTree())) {
            invalidated = true;
        }
    }

    private OutputPart runLiveCollection(LiveCollectionCommand span) {
        return new LiveDocumentCollectionPart(span);
    }

    private OutputPart runAggregate(AggregateCommand span)
    {
        if (span == null)
        {
            throw new IllegalArgumentException("Aggregate command cannot be null.");
        }

        // Applies the runner's current database and connection before the database and collection
        // names are read.
        MongoQueryBuilder queryBuilder = (MongoQueryBuilder)span.getCollectionQuery();
        queryBuilder.setDatabase(database);
        queryBuilder.setConnection(connection);

        String dbName   = queryBuilder.getDatabaseName();
        String collName = queryBuilder.getCollectionName();

        MongoDatabase mongoDb     = connection.getMongoDatabase(dbName);
        MongoCollection mongoColl = mongoDb.getCollection(collName);

        Logger.debug("Aggregation pull out db.coll: '" + dbName + "." + collName + "'");

        List<Document> pipeline = new ArrayList<>() ;

        AggregateArgs args = queryBuilder.getArgs();
        // With an array first, its items are the stages and an optional second argument holds
        // options. With a document first, it and all later arguments are stages, e.g.
        // aggregate({$match:{}}, {$limit:5}) gives two stages.
        if (args.size() > 0)
        {
            List<?> aggPipeline = (List<?>)args.get(0, List.class);
            @SuppressWarnings("PMD.PrematureDeclaration") Document singlePipeline = null;
            if (aggPipeline == null) {
                singlePipeline = (Document)args.get(0, Document.class);
            }

            if (aggPipeline != null) {
                for (Object obj : aggPipeline)
                {
                    if (obj instanceof Document)
                    {
                        pipeline.add(new Document((Document)obj));
                    }
                    else
                    {
                        throw new IllegalArgumentException("Unsupported pipeline type '" + obj.getClass() + "', should be document.");
                    }
                }
            }
            else if (singlePipeline != null) {
                pipeline.add(singlePipeline);
            }
            else
            {
                throw new IllegalArgumentException("Unsupported type of aggregate pipeline parameter.");
            }

            // If an extra argument is specified, it's the options object.
            if (args.size() > 1)
            {
                if (aggPipeline != null) {
                    Object optionsArg = args.getObject(1);
                    if (optionsArg instanceof Document) {
                        queryBuilder.setOptions(CommandOptions.fromDocument((Document)optionsArg));
                    }
                    else {
                        throw new IllegalArgumentException("Unsupported options argument '" + optionsArg + "', should be an object.");
                    }
                }
                else if (singlePipeline != null) {
                    for (int i = 1; i < args.size(); ++i) {
                        Document stage = (Document)args.get(i, Document.class);
                        if (stage == null) {
                            throw new IllegalArgumentException("Illegal stage '" + args.getObject(i) + "'.");
                        }
                        else {
                            pipeline.add(new Document(stage));
                        }
                    }
                }
            }
        }

        // Only pretty() may follow; any other cursor method rejects the command.
        queryBuilder.getCursorMethods().forEach(m -> {
            if (!"pretty".equals(m.getName()))
            {
                throw new IllegalArgumentException("Invalid cursor method '" + m.getName() + "'.");
            }
        });

        // Explain runs a single queryPlanner command and shows its reply as one document. A failed
        // reply is logged and still shown.
        if (queryBuilder.isExplain()) {

            Document aggCommand = MongoQueryBuilder.buildExplainCommand(collName,
                                                                        pipeline,
                                                                        ExplainVerbosity.QUERY_PLANNER,
                                                                        queryBuilder.getOptions());

            Instant start = Instant.now();
            Document explainResult = mongoDb.runCommand(aggCommand);
            Instant end = Instant.now();

            if (!ResultChecks.isOk(explainResult))
            {
                Logger.warn("Failed to retrieve explain result for aggregation pipeline");
            }

            List<DocumentTree> docs = Collections.singletonList(DocumentConverter.wrap(explainResult));
            StaticDocumentCollectionPart part =
                new StaticDocumentCollectionPart(docs, "Aggregate", span, false, null);

            part.setDuration(Duration.between(start, end));
            return part;
        }



        Supplier<MongoCursor<Document>> cursor = () -> {
            MongoCursor<Document> aggCursor;
            // No pipeline arguments at all: falls back to a plain find; options are not applied.
            if (pipeline.isEmpty())
            {
                // An empty pipeline runs a find instead.
                aggCursor = mongoColl.find().iterator();
            }
            else
            {
                aggCursor = MongoQueryBuilder.applyOptions(mongoColl.aggregate(pipeline), queryBuilder.getOptions()).iterator();
            }

            return aggCursor;
        };

        // The duration covers only opening the cursor, not reading results.
        Instant start = Instant.now();
        MongoCursor<Document> aggCursor = cursor.get();
        Instant end = Instant.now();

        LiveCursorPart part = new LiveCursorPart(queryBuilder, aggCursor, span, false, null);
        part.setDuration(Duration.between(start, end));
        return part;
    }

    /**
     * Executes the span and returns the result.
     *
     * @param span The span to run.
     */
    public List<OutputPart> runSpan(ShellCommand span) {
        ShellOutput res = queryRunner.execute(span.getShellText());

        return splitOutput(res, span);
    }

    public OutputPart emptyResult(ShellRequest command) {
        ShellCommand shellCmd = ShellCommand.of(command);

        return new TextPart("", shellCmd, new ShellOutput("", 0));
    }

    /**
     * Separates the output into several parts that can be displayed independently from one another.
     *
     * @param commandResult The result of a command executed in the Mongo shell.
     */
    public List<OutputPart> splitOutput(ShellOutput commandResult, ShellCommand span)
    {
        return OutputPartSplitter.split(commandResult, span);
    }

    public OutputPart runRaw(ShellRequest command) {
        return createRawPart(queryRunner.execute(command.getShellText()), command);
    }

    /**
     * Constructs an output-part for the given Shell result.
     */
    public OutputPart createRawPart(ShellOutput res, ShellRequest command) {
        // Batch size 1. The part carries the invalidated flag as it was before this command's own
        // check.
        ShellCommand shellCommand = new ShellCommand(command.getText(), false, command, 1, invalidated);
        shellCommand.setBatchSize(1);
        return new RawShellOutputPart(res, shellCommand);
    }

    public void disconnect() {
        queryRunner.stop();
    }

    public ShellSession getExecutor() {
        return queryRunner;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public boolean isConnected() {
        return queryRunner.isRunning();
    }

    public CommandSplitter getSplitter() {
        return commandSplitter;
    }

    /** False: the shell process runs on this machine. */
    public boolean isRemote() {
        return false;
    }
}
