package t3.utils.gui.theming;

import t3.utils.settings.SettingsStore;

/**
 * Holds the theme in use, chosen at start by the setting "theme" ("dark" or "light", default
 * light).
 */
public final class ThemeManager {

    /** The theme in use. */
    public static final Theme current = new Theme("dark".equalsIgnoreCase(SettingsStore.getInstance().get("theme", "light")));

    /**
     * Static holder only; the theme is read once, when this class is first loaded.
     */
    private ThemeManager() {
    }
}
