/*
 * Expects each policy reader (string, string list, boolean and integer) to return null on a
 * non-Windows host, even for a null name.
 */
package t3.utils.registry;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Off Windows no policy is set, whatever is asked. */
class WindowsRegistryPolicyTest {

    @Test
    void noPolicyOffWindows() {
        assertNull(WindowsRegistryPolicy.readStringPolicy("UpdateUrl"));
        assertNull(WindowsRegistryPolicy.readStringListPolicy("AllowedHosts"));
        assertNull(WindowsRegistryPolicy.readBooleanPolicy("DisableUpdates"));
        assertNull(WindowsRegistryPolicy.readIntegerPolicy(null));
    }
}
