package t3.utils.gui;

/**
 * The program's named fonts.
 */
public enum FontKey {
    /** The monospaced font of code editors. */
    EDITOR_FONT
}
