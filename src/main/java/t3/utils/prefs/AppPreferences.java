package t3.utils.prefs;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.settings.SettingsStore;
import t3.utils.sources.ServerSource;

/**
 * The user-interface view of the settings in {@link SettingsStore}: the IntelliShell toggles
 * and the editor font.
 */
public final class AppPreferences implements ServerSource {

    /** The IntelliShell toggles, each saved to the settings as soon as it is set. */
    public static final class UiSettings {

        /**
         * Holds no state of its own: every getter reads the settings store afresh, so any number
         * of instances agree.
         */
        UiSettings() {
        }

        /** Whether earlier result tabs are kept when a script runs again. */
        public boolean isRetainTabs() {
            return SettingsStore.getInstance().getBoolean("intellishell.retainTabs", false);
        }

        /** Sets whether earlier result tabs are kept. */
        public void setRetainTabs(boolean retainTabs) {
            store("intellishell.retainTabs", retainTabs);
        }

        /** Whether results are shown as the shell's raw output. */
        public boolean isRawShellMode() {
            return SettingsStore.getInstance().getBoolean("intellishell.rawShellMode", false);
        }

        /** Sets whether results are shown as raw shell output. */
        public void setRawShellMode(boolean rawShellMode) {
            store("intellishell.rawShellMode", rawShellMode);
        }

        /** Whether completions pop up while typing. */
        public boolean isAutoSuggest() {
            // Unlike the other toggles, this one is on until the user turns it off.
            return SettingsStore.getInstance().getBoolean("intellishell.autoSuggest", true);
        }

        /** Sets whether completions pop up while typing. */
        public void setAutoSuggest(boolean autoSuggest) {
            store("intellishell.autoSuggest", autoSuggest);
        }

        /**
         * Each call saves the store at once, so setting three toggles saves three times.
         */
        private static void store(String key, boolean value) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.set(key, String.valueOf(value));
            settings.save();
        }
    }

    private static final AppPreferences INSTANCE = new AppPreferences();

    /**
     * Stateless, so the single instance made here is all that is needed.
     */
    private final UiSettings uiSettings = new UiSettings();

    private AppPreferences() {
    }

    /** The preferences of this run. */
    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    /** The IntelliShell toggles. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The font of the script editors. */
    public Font getEditorFont() {
        return Fonts.get(FontKey.EDITOR_FONT, Display.getDefault());
    }

    /** The preferences result views are built with. */
    public ServerSource getConfig() {
        // Returns itself, since the preferences object is also the ServerSource the views read.
        return this;
    }
}
