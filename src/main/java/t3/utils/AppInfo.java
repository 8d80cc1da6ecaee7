package t3.utils;

/** Facts about the application itself. */
public final class AppInfo {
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
}
