package t3.utils;

import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;
import t3.common.lic.client.LicenseManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.settings.SettingsStore;

/** Facts about the application itself. */
public final class AppInfo {
    /**
     * Created eagerly. The class holds no state, so this instance only serves callers that want an
     * object.
     */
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

    /** The program's current licence. */
    public static License getLicense() {
        return LicenseManager.getInstance().getLicense();
    }

    /** True if the licence grants the feature. */
    public static boolean hasFeature(Feature feature) {
        // Nothing is cached here: each call reads the licence manager's current licence.
        return getLicense().hasFeature(feature);
    }

    /** True if the licence grants the feature; otherwise tells the user so and returns false. */
    public static boolean checkFeature(Shell shell, Feature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        // The user has already been warned when this returns false, so callers only need to stop.
        DialogUtils.showWarning(shell, "Feature not licensed",
                "Your licence does not include " + feature + ". Contact " + Links.SALES_EMAIL.getValue() + " to upgrade.");
        return false;
    }

    /** The application's facts, for callers that ask an instance. */
    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Whether policies an administrator set in the Windows registry apply (setting
     * registryPolicyEnabled, on by default).
     */
    public boolean isRegistryPolicyEnabled() {
        // A missing setting counts as enabled. Policies apply unless registryPolicyEnabled is set
        // to false.
        return SettingsStore.getInstance().getBoolean("registryPolicyEnabled", true);
    }
}
