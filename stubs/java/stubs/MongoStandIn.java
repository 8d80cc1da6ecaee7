package stubs;

import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the MongoDB server: an in-memory server speaking the wire protocol
 * (de.bwaldvogel mongo-java-server), reporting wire version 13 so that mongosh accepts it.
 * Run with the port as the only argument (default 27017); it listens on 127.0.0.1.
 */
public class MongoStandIn {

    /** The version the stand-in reports: 5.0.0, wire version 13. */
    static final MongoVersion VERSION = new MongoVersion() {
        @Override
        public List<Integer> getVersionArray() {
            return List.of(5, 0, 0);
        }

        @Override
        public int getWireVersion() {
            return 13;
        }
    };

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static MongoServer start(int port) {
        // Data is kept only in memory and lost at shutdown, unlike a real mongod, which keeps it
        // on disk.
        MongoServer server = new MongoServer(new MemoryBackend().version(VERSION));
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = start(port);
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }
}
