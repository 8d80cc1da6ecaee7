/*
 * Wraps a live MongoDB cursor and the query builder that produced it as an output part titled
 * "Aggregate", so the cursor itself is handed on rather than turned into static documents.
 */
package t3.utils.shell.output;

import com.mongodb.client.MongoCursor;

import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.mongo.completion.ShellOutput;

public class LiveCursorPart extends OutputPart {
    private final MongoQueryBuilder query;
    private final MongoCursor cursor;

    public LiveCursorPart(MongoQueryBuilder query, MongoCursor cursor, ShellCommand command, boolean mayHaveChangedConnectionStatus, ShellOutput shellOutput) {
        super("Aggregate", command, mayHaveChangedConnectionStatus, shellOutput);
        this.query = query;
        this.cursor = cursor;
    }

    /**
     * Returns the cursor exactly as passed in; nothing here reads, advances or closes it.
     */
    public MongoCursor getCursor() {
        return cursor;
    }

    public MongoQueryBuilder getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "IntelliShellLiveCursor{" +
                           "cursor=" + cursor +
                           "} " + super.toString();
    }
}
