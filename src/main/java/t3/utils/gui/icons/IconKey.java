package t3.utils.gui.icons;

/**
 * Names of the application's icons.
 */
public enum IconKey {
    BackgroundRunning,
    BackgroundRunningOnError,
    BackgroundError,
    BackgroundErrorOnOK,
    BackgroundHourglass,
    BackgroundHourglassOnError,
    Tick,
    Copy
}
