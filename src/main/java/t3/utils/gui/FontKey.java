package t3.utils.gui;

/**
 * Names of the application's fonts, for {@link Fonts#get(FontKey, org.eclipse.swt.widgets.Display)}.
 */
public enum FontKey {
    /**
     * Fonts makes each key's font once and keeps it for the run.
     */
    EDITOR_FONT, DISMISSIBLE_DIALOG_MAIN_FONT, DISMISSIBLE_DIALOG_SWITCHER_FONT, DISMISSIBLE_DIALOG_TITLE_FONT
}
