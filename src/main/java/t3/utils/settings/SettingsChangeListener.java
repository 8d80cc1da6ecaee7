package t3.utils.settings;

/**
 * The name some callers use for {@link SettingsListener}.
 */
@FunctionalInterface
public interface SettingsChangeListener extends SettingsListener {
}
