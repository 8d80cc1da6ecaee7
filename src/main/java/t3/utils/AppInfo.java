package t3.utils;

import t3.utils.settings.SettingsStore;

/** Facts about the application itself. */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    /** The application's name as shown to the user. */
    public static String getName() {
        return "MongoDB Client";
    }

    /** The version of this program, compared with the versions the update service offers. */
    public static String getVersion() {
        return "1.0.0";
    }

    /** The application's facts, for callers that ask an instance. */
    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** Whether policies an administrator set in the Windows registry apply (setting registryPolicyEnabled, on by default). */
    public boolean isRegistryPolicyEnabled() {
        return SettingsStore.getInstance().getBoolean("registryPolicyEnabled", true);
    }
}
