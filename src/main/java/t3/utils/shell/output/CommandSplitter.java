package t3.utils.shell.output;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.completion.MongoShellImpl;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.shell.lang.parse.StatementContext;

/**
 * Splits a request into the commands that run one after the other: each statement is one
 * command; a find or aggregate on a collection of db with literal arguments is pulled out to run
 * through the driver, unless it may invalidate the connection.
 */
public class CommandSplitter {
    private final InvalidatingCallDetector detector;

    public CommandSplitter(MongoShellImpl shell, InvalidatingCallDetector detector) {
        this.detector = detector;
    }

    /** The commands of the request, in script order. */
    public List<ShellCommand> split(ShellRequest request) {
        String script = request.getText();
        List<ShellCommand> commands = new ArrayList<>();
        for (CommandSpan span : request.getStatements()) {
            // endIndex is inclusive, hence the + 1; a span 0..9 takes ten characters. Surrounding
            // whitespace is stripped.
            String text = script.substring(span.startIndex, span.endIndex + 1).strip();
            // Only the first source element is read; StatementSplitter makes every span from one
            // statement.
            StatementContext statement = (StatementContext) span.getSourceElements().get(0);
            boolean invalidating = detector.check(statement);
            // A call that may invalidate the connection is never pulled out; a null query keeps
            // the statement a plain shell command.
            MongoQueryBuilder query = invalidating ? null : MongoQueryBuilder.fromStatement(statement, script);
            if (query == null) {
                commands.add(new ShellCommand(text, false, request, 1, invalidating));
            } else if (query.isAggregate()) {
                // The supplier parses the statement again on each call, so a fresh query is built
                // each time instead of reusing query.
                commands.add(new AggregateCommand(() -> MongoQueryBuilder.fromStatement(statement, script), text, request, 1));
            } else {
                commands.add(new LiveCollectionCommand(() -> MongoQueryBuilder.fromStatement(statement, script), text, request, 1));
            }
        }
        return commands;
    }
}
