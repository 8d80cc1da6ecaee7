package t3.utils.gui.icons;

/**
 * Keys of the editor and menu icons, for {@link Icons#get(Enum)}.
 */
public enum IconType {
    /**
     * The constant names are the resource file names, so renaming one changes which image is
     * loaded.
     */
    Blank, Copy, Cut, Open, Paste, Redo, Run, RunAtCursor, RunSelection, Save, Undo
}
