/*
 * Reads policy values from the current user's registry under one fixed key, using JNA's
 * Advapi32Util. Every method catches all exceptions and returns null, so a missing value, a value
 * of the wrong type and a read failure look the same to callers.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

public class RegistryPolicyReader {
    protected static final WinReg.HKEY policyHive = WinReg
            .HKEY_CURRENT_USER;

    protected static final String policyKeyPath = "SOFTWARE\\Policies\\3T" +
            "\\Studio3T";

    /**
     * A value that is empty or only whitespace also gives null.
     */
    public static String readStringValue(String policyValueName) {
        String stringRegValue;

        try {
            stringRegValue = Advapi32Util
                    .registryGetStringValue(policyHive, policyKeyPath,
                            policyValueName);

            if (!stringRegValue.trim().isEmpty()) {
                return stringRegValue;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public static String readStringListValue(String policyValueName) {
        String[] stringListRegValues;

        try {
            stringListRegValues = Advapi32Util
                    .registryGetStringArray(policyHive, policyKeyPath,
                            policyValueName);

            // The parts are joined with no separator, so {"a", "b"} becomes "ab". All-blank parts
            // give null.
            String joinedItems = String.join("", stringListRegValues);

            if (!joinedItems.trim().isEmpty()) {
                return joinedItems;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Returns a Boolean object so that null can mean "not set", apart from false.
     */
    public static Boolean readBooleanValue(String policyValueName) {
        int rawBooleanRegValue;
        boolean booleanRegValue = false;

        try {
            rawBooleanRegValue = Advapi32Util
                    .registryGetIntValue(policyHive, policyKeyPath,
                            policyValueName);

            // Registry stores booleans as integers (non-zero -> true, 0 -> false)
            if(rawBooleanRegValue != 0) {
                booleanRegValue = true;
            }

            return booleanRegValue;
        } catch (Exception e) {
            return null;
        }
    }

    public static Integer readIntegerValue(String policyValueName) {
        // The int is boxed to Integer, and null is returned only when the read throws.
        try {return Advapi32Util
                .registryGetIntValue(policyHive, policyKeyPath,
                        policyValueName);
        } catch (Exception e) {
            return null;
        }
    }
}
