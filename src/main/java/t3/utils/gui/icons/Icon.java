package t3.utils.gui.icons;

/**
 * Keys of the IntelliShell tool bar icons, for {@link Icons#load(Enum)}.
 */
public enum Icon {
    /**
     * The constant names are the resource file names, so renaming one changes which image is
     * loaded.
     */
    AutoSuggest, AutoSuggestToggled, Cancel, ClearTabs, Favorite, FavoriteSelected, History, Open,
    RawShellMode, RawShellModeToggled, RetainTabs, RetainTabsToggled, Run, RunAtCursor, RunSelection,
    Save, VisualQueryBuilder
}
