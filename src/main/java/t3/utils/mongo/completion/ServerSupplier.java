package t3.utils.mongo.completion;

import java.util.function.Supplier;

import t3.utils.connman.server.MongoServer;

/** Supplies the server a shell connects to, when it is not the connection's default one. */
public interface ServerSupplier extends Supplier<MongoServer> {
}
