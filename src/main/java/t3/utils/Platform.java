package t3.utils;

/**
 * The operating system the program runs on.
 */
public final class Platform {

    /**
     * Read once when the class loads, and lowercased so the prefix checks ignore case. A missing
     * property leaves all three checks false.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private Platform() {
    }

    /** Whether this is macOS. */
    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    /** Whether this is Windows. */
    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    /** Whether this is Linux. */
    public static boolean isLinux() {
        return OS.startsWith("linux");
    }
}
