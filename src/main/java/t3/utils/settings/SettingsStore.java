package t3.utils.settings;

import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportFormat;

/**
 * The application's settings, kept as a properties file ({@value #FILE_NAME}) in the settings
 * folder: the folder named by the system property {@value #DIR_PROPERTY}, else ~/.backend.
 * Changes are held in memory until {@link #save()}, which writes the file and tells the
 * listeners which keys changed.
 */
public final class SettingsStore {

    /** System property naming the settings folder. */
    public static final String DIR_PROPERTY = "backend.settings.dir";

    /** Name of the settings file in the settings folder. */
    public static final String FILE_NAME = "settings.properties";

    /**
     * Created on first getInstance under the class lock. There is one per run.
     */
    private static SettingsStore instance;

    private final Path file;
    private final Properties values = new Properties();
    /**
     * Keys set since the last save, each listed once, in order of first change.
     */
    private final List<String> changed = new ArrayList<>();
    /**
     * Copy-on-write, so save can walk the listeners outside the lock while others add or remove
     * them.
     */
    private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    private SettingsStore(Path dir) {
        this.file = dir.resolve(FILE_NAME);
        // Without a file, every getter returns its default. A read error is logged, and the store
        // keeps whatever was loaded before it.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                Logger.warn(e, "Unable to read settings from {}", file);
            }
        }
    }

    /** Returns the settings of this run, read from the settings folder on first use. */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore(getSettingsDir());
        }
        return instance;
    }

    /** The settings folder: system property {@value #DIR_PROPERTY}, else ~/.backend. */
    public static Path getSettingsDir() {
        String dir = System.getProperty(DIR_PROPERTY);
        // Without the property, the folder is .backend under user.home.
        return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".backend");
    }

    /** Returns the value of a key, or the default when it is not set. */
    public synchronized String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    /** Sets (or with null removes) the value of a key; saved by {@link #save()}. */
    public synchronized void set(String key, String value) {
        // Setting the current value, or null on an unset key, does nothing and marks nothing
        // changed.
        if (Objects.equals(values.getProperty(key), value)) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        // A key set several times before a save is reported once. It stays listed even if set back
        // to its saved value.
        if (!changed.contains(key)) {
            changed.add(key);
        }
    }

    /** Returns an int setting, or the default when it is not set or not a number. */
    public int getInt(String key, int defaultValue) {
        try {
            // The default goes through as text, so an unset key parses the default. " 8443 " gives
            // 8443, while "abc" gives the default.
            return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Returns a boolean setting, or the default when it is not set. */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Only "true", in any case, gives true. Any other stored text, such as "yes", gives false,
        // not the default.
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    /** Writes the settings file and tells the listeners which keys changed. */
    public void save() {
        List<String> keys;
        // The write and the taking of changed keys share the lock with set. A key set during save
        // is therefore reported by the next save.
        synchronized (this) {
            try {
                Files.createDirectories(file.getParent());
                try (OutputStream out = Files.newOutputStream(file)) {
                    values.store(out, null);
                }
            } catch (IOException e) {
                // A failed write is only logged. The changed keys are still cleared and reported
                // below.
                Logger.error(e, "Unable to save settings to {}", file);
            }
            keys = new ArrayList<>(changed);
            changed.clear();
        }
        // Listeners run outside the lock on the saving thread, so they may call get and set.
        // Nothing is sent when no key changed.
        if (!keys.isEmpty()) {
            for (SettingsListener listener : listeners) {
                listener.settingsChanged(keys);
            }
        }
    }

    /** Registers a listener told of changed keys on each save. */
    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    /** Removes a listener added by {@link #addListener(SettingsListener)}. */
    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /** Same as {@link #addListener(SettingsListener)}. */
    public void addChangeListener(SettingsListener listener) {
        addListener(listener);
    }

    /** Same as {@link #removeListener(SettingsListener)}. */
    public void removeChangeListener(SettingsListener listener) {
        removeListener(listener);
    }

    /** Host of the MongoDB server (setting mongo.host, default 127.0.0.1). */
    public String getMongoHost() {
        return get("mongo.host", "127.0.0.1");
    }

    /** Port of the MongoDB server (setting mongo.port, default 27017). */
    public int getMongoPort() {
        return getInt("mongo.port", 27017);
    }

    /** Width of a tab in the editors, in spaces. */
    public int getTabWidth() {
        return getInt("editorTabWidth", 4);
    }

    /** Indent size of pretty-printed JSON. */
    public int getIndentSize() {
        return getInt("jsonIndentSize", 2);
    }

    /** Options of the JSON editor's formatter: its indent size. */
    public int getJsonFormatOptions() {
        return getIndentSize();
    }

    /** The format the JSON viewer shows documents in (setting jsonViewFormat). */
    public ExportFormat getJsonViewFormat() {
        // valueOf throws IllegalArgumentException when the stored name is not an ExportFormat
        // constant.
        return ExportFormat.valueOf(get("jsonViewFormat", ExportFormat.JSON_MONGO_SHELL.name()));
    }

    /** Keeps the format the JSON viewer shows documents in. */
    public void setJsonViewFormat(ExportFormat format) {
        set("jsonViewFormat", format.name());
    }

    /** Line width at which the script formatter wraps. */
    public int getPrintWidth() {
        return getInt("formatterPrintWidth", 80);
    }

    /** How long a timed notification stays open, in milliseconds. */
    public long getNotificationTimeout() {
        // Read as an int and widened to long.
        return getInt("notificationTimeout", 5000);
    }

    /** Whether the task server is used. */
    public boolean isServer3TEnabled() {
        return getBoolean("useServer3T", false);
    }

    /** Sets whether the task server is used. */
    public void setServer3TEnabled(boolean enabled) {
        set("useServer3T", String.valueOf(enabled));
    }

    /** Host name of the task server. */
    public String getServer3THost() {
        return get("server3tHost", "127.0.0.1");
    }

    /** Sets the host name of the task server. */
    public void setServer3THost(String host) {
        set("server3tHost", host);
    }

    /** Port of the task server. */
    public int getServer3TPort() {
        return getInt("server3tPort", 8443);
    }

    /** Sets the port of the task server. */
    public void setServer3TPort(int port) {
        set("server3tPort", String.valueOf(port));
    }

    /** Whether any TLS certificate of the task server is accepted. */
    public boolean isServer3TAcceptAnyCertificate() {
        return getBoolean("server3tAcceptAnyCertificate", false);
    }

    /** Sets whether any TLS certificate of the task server is accepted. */
    public void setServer3TAcceptAnyCertificate(boolean accept) {
        set("server3tAcceptAnyCertificate", String.valueOf(accept));
    }

    /** How the task server is reached: "none", "application" or "custom" proxy. */
    public String getServer3TProxyMode() {
        return get("server3tProxyMode", "none");
    }

    /** Sets how the task server is reached ("none", "application" or "custom"). */
    public void setServer3TProxyMode(String mode) {
        set("server3tProxyMode", mode);
    }

    /** The application's proxy (settings proxyType HTTP/SOCKS, proxyHost, proxyPort), else none. */
    public Proxy getApplicationProxy() {
        String host = get("proxyHost", null);
        // An unset or blank host means no proxy, whatever proxyType says.
        if (host == null || host.isBlank()) {
            return Proxy.NO_PROXY;
        }
        // Any proxyType other than SOCKS, in any case, gives HTTP.
        Proxy.Type type = "SOCKS".equalsIgnoreCase(get("proxyType", "HTTP")) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        // Left unresolved, so the host name is not looked up here.
        return new Proxy(type, InetSocketAddress.createUnresolved(host, getInt("proxyPort", 8080)));
    }

    /** The task server's custom proxy (server3tProxyProtocol, server3tProxyHost, server3tProxyPort). */
    public ProxyConfig getServer3TProxy() {
        // Unset keys give empty protocol text, an empty host and port 0.
        return new ProxyConfig(ProxyProtocol.fromText(get("server3tProxyProtocol", "")),
                get("server3tProxyHost", ""), getInt("server3tProxyPort", 0));
    }

    /** Sets the task server's custom proxy. */
    public void setServer3TProxy(ProxyConfig proxy) {
        set("server3tProxyProtocol", proxy.getProtocol().getText());
        set("server3tProxyHost", proxy.getHost());
        set("server3tProxyPort", String.valueOf(proxy.getPort()));
    }
}
