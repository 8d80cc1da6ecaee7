package t3.utils;

/** Facts about the application itself. */
public final class AppInfo {
    private AppInfo() {
    }

    /** The application's name as shown to the user. */
    public static String getName() {
        return "MongoDB Client";
    }
}
