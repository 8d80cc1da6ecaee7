package t3.utils.connman;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.mongo.DocumentConverter;

/**
 * Reads collection statistics (collStats) of a connection together with the ping latency.
 */
public class StatsProvider {

    private final Connection connection;

    StatsProvider(Connection connection) {
        this.connection = connection;
    }

    /**
     * The collection's statistics (as a DocumentTree) and the ping latency in milliseconds, or null
     * when the server does not answer within the timeout.
     */
    public Pair getCollectionStats(String db, String collection, int timeoutMillis) {
        try {
            MongoDatabase database = connection.getMongoDatabase(db);
            long start = System.nanoTime();
            database.runCommand(new Document("ping", 1).append("maxTimeMS", timeoutMillis));
            int latency = (int) ((System.nanoTime() - start) / 1_000_000);
            Document stats = database.runCommand(new Document("collStats", collection).append("maxTimeMS", timeoutMillis));
            return new Pair<>(DocumentConverter.fromBson(stats), latency);
        } catch (RuntimeException e) {
            Logger.debug(e, "No statistics for {0}.{1}", db, collection);
            return null;
        }
    }
}
