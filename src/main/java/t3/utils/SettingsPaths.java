package t3.utils;

import java.nio.file.Path;

import t3.utils.settings.SettingsStore;

/**
 * Paths of the program's own files in the settings folder.
 */
public final class SettingsPaths {
    private SettingsPaths() {
    }

    /** The file of the given name in the settings folder. */
    public static Path resolve(String fileName) {
        // The file does not need to exist; only the path is built.
        return SettingsStore.getSettingsDir().resolve(fileName);
    }
}
