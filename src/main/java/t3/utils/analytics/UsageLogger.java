package t3.utils.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/** Stand-in for the usage analytics: records events locally (log and memory), sends nothing. */
public final class UsageLogger {
    /** The one logger. */
    public static final UsageLogger INSTANCE = new UsageLogger();

    private final List<String> events = new CopyOnWriteArrayList<>();

    private UsageLogger() {
    }

    /** A script ran in IntelliShell with the given mode and toggles. */
    public void logExecutedQueryInIntelliShell(String mode, boolean rawShellMode, boolean retainTabs, String config) {
        record("intellishell.execute mode=" + mode + " raw=" + rawShellMode + " retainTabs=" + retainTabs);
    }

    /** A script file was opened in IntelliShell. */
    public void logOpenedFileInIntelliShell(String scriptName) {
        record("intellishell.open " + scriptName);
    }

    /** The events recorded so far. */
    public List<String> getEvents() {
        return events;
    }

    private void record(String event) {
        events.add(event);
        Logger.debug("Usage: {}", event);
    }
}
