/*
 * Entry point for policy lookups. Each read returns null for a null name, when not on Windows, or
 * when AppInfo reports registry policy disabled, and otherwise delegates to RegistryPolicyReader.
 */
package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import t3.utils.AppInfo;

public class WindowsRegistryPolicy {

    /**
     * Reads the switch from the AppInfo singleton on each call.
     */
    protected static boolean isPolicyEnabled() {
        // Check if registry policy is enabled
        return AppInfo.getInstance().isRegistryPolicyEnabled();
    }

    protected static boolean isWindowsOs() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static String readStringPolicy(String policyValueName) {
        if (null == policyValueName) {
            return null;
        }

        // The OS check runs first, so on other systems AppInfo is never consulted.
        if (! isWindowsOs() ||
                ! isPolicyEnabled()) {
            return null;
        }

        return RegistryPolicyReader.readStringValue(policyValueName);
    }

    public static String readStringListPolicy(String policyValueName) {
        if (null == policyValueName) {
            return null;
        }

        if (! isWindowsOs() ||
                ! isPolicyEnabled()) {
            return null;
        }

        return RegistryPolicyReader.readStringListValue(policyValueName);
    }

    public static Boolean readBooleanPolicy(String policyValueName) {
        if (null == policyValueName) {
            return null;
        }

        if (! isWindowsOs() ||
                ! isPolicyEnabled()) {
            return null;
        }

        return RegistryPolicyReader.readBooleanValue(policyValueName);
    }

    public static Integer readIntegerPolicy(String policyValueName) {
        if (null == policyValueName) {
            return null;
        }

        if (! isWindowsOs() ||
                ! isPolicyEnabled()) {
            return null;
        }

        return RegistryPolicyReader.readIntegerValue(policyValueName);
    }
}
