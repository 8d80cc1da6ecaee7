package t3.utils.gui.icons;

/**
 * Keys of the background-operation icons, for {@link IconProvider#getImage(Enum)}.
 */
public enum IconKey {
    /**
     * The constant names are the resource file names, so renaming one changes which image is
     * loaded.
     */
    BackgroundError, BackgroundErrorOnOK, BackgroundHourglass, BackgroundHourglassOnError,
    BackgroundRunning, BackgroundRunningOnError, Copy, Tick
}
