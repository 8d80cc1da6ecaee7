package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the usage analytics: records each usage event in the local log and sends
 * nothing anywhere.
 */
public enum UsageLogger {

    /** The one logger of the program. */
    INSTANCE;

    /** Records that IntelliShell ran a script. */
    public void logExecutedQueryInIntelliShell(String mode, boolean rawShellMode, boolean retainTabs, String config) {
        Logger.info("usage: IntelliShell executed mode={} rawShellMode={} retainTabs={} config={}", mode, rawShellMode,
                retainTabs, config);
    }

    /** Records that IntelliShell opened a script file. */
    public void logOpenedFileInIntelliShell(String scriptName) {
        Logger.info("usage: IntelliShell opened file {}", scriptName);
    }
}
