package t3.utils.launch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.process.ShellProcessFactory;
import t3.utils.connman.ConnectionSettings;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.settings.SettingsStore;

/**
 * Finds the mongo shell executable named by the setting {@value #SHELL_PATH} (mongosh, installed
 * from npm into node_modules by default) and hands out factories that start it.
 */
public final class ShellManager {
    /** The setting holding the mongo shell executable's path. */
    public static final String SHELL_PATH = "mongo.shell";
    /**
     * This relative default is made absolute against the working directory, so it depends on where
     * the program starts.
     */
    private static final String DEFAULT_PATH = "node_modules/.bin/mongosh";
    private static final ShellManager INSTANCE = new ShellManager();

    private ShellManager() {
    }

    public static ShellManager getInstance() {
        return INSTANCE;
    }

    /** The process factory for the configured executable. */
    public ShellProcessFactory getProcessFactory(ConnectionSettings settings) {
        // The path is read from the settings on each call, so a changed setting applies to the
        // next factory.
        return new ShellProcessFactory(getExecutable().toString());
    }

    /**
     * Makes sure the shell executable exists. The result gives the process factory, or null
     * (after telling the user) when the executable is missing.
     */
    public Supplier<ShellProcessFactory> startShell(Shell parent, ConnectionSettings settings) {
        Path executable = getExecutable();
        // A file that exists but is not executable is reported the same way as a missing one.
        if (!Files.isExecutable(executable)) {
            Logger.warn("Mongo shell not found at {}", executable);
            // Without a live parent only the log warning is written.
            if (parent != null && !parent.isDisposed()) {
                DialogUtils.showError(parent, "Mongo shell not found", "The mongo shell executable '" + executable
                        + "' does not exist.\n\nInstall it with 'npm install mongosh' or set '" + SHELL_PATH + "' in the settings.");
            }
            // The caller always gets a supplier and must check the value it yields, which is null
            // here.
            return () -> null;
        }
        // The factory is made once, and the supplier returns that same instance every time.
        ShellProcessFactory factory = getProcessFactory(settings);
        return () -> factory;
    }

    private Path getExecutable() {
        return Path.of(SettingsStore.getInstance().get(SHELL_PATH, DEFAULT_PATH)).toAbsolutePath();
    }
}
