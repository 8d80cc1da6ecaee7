package t3.utils.server3t;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps the task servers reached so far (by address) and tells listeners of each new status.
 */
public final class Server3TManager {

    private static final Server3TManager INSTANCE = new Server3TManager();

    /**
     * Keyed by the URL exactly as given, so two spellings of one server make two entries.
     */
    private final Map<String, Server3TConnection> connections = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a listener can remove itself while being notified without breaking the
     * loop.
     */
    private final List<Consumer<Server3TStatus>> listeners = new CopyOnWriteArrayList<>();

    /** The single manager. */
    public static Server3TManager getInstance() {
        return INSTANCE;
    }

    /** The server at https://host:port, or null if it has not answered a ping. */
    public Server3TConnection getConnection(String url) {
        return connections.get(url);
    }

    /** Records the server's new status and tells the listeners. */
    public void update(String url, Server3TStatus status) {
        // The first status creates the entry and later ones replace its status, so there is one
        // connection object per URL and holders of it see each update.
        connections.computeIfAbsent(url, u -> new Server3TConnection(status)).setStatus(status);
        // Listeners run on the caller's thread and receive only the status, not the URL.
        listeners.forEach(l -> l.accept(status));
    }

    /** Adds a listener of status updates. */
    public void addStatusListener(Consumer<Server3TStatus> listener) {
        listeners.add(listener);
    }

    /** Removes a listener of status updates. */
    public void removeStatusListener(Consumer<Server3TStatus> listener) {
        listeners.remove(listener);
    }
}
