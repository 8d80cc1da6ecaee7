package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * The application's settings, kept as a properties file ({@value #FILE_NAME}) in the settings
 * folder: the folder named by the system property {@value #DIR_PROPERTY}, else ~/.backend.
 */
public final class SettingsStore {

    /** System property naming the settings folder. */
    public static final String DIR_PROPERTY = "backend.settings.dir";

    /** Name of the settings file in the settings folder. */
    public static final String FILE_NAME = "settings.properties";

    private static SettingsStore instance;

    private final Properties values = new Properties();

    private SettingsStore(Path dir) {
        Path file = dir.resolve(FILE_NAME);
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
        return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".backend");
    }

    /** Returns the value of a key, or the default when it is not set. */
    public synchronized String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    /** Sets the value of a key for this run. */
    public synchronized void set(String key, String value) {
        values.setProperty(key, value);
    }
}
