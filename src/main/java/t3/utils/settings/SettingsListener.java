package t3.utils.settings;

import java.util.List;

/**
 * Told by {@link SettingsStore} which settings keys changed when settings are saved.
 */
@FunctionalInterface
public interface SettingsListener {

    /** Called with the keys whose values changed since the last save. */
    void settingsChanged(List<String> changedKeys);
}
