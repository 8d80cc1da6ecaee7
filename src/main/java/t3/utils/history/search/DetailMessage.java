package t3.utils.history.search;

/**
 * The messages the detail pane shows instead of an entry.
 */
enum DetailMessage {
    /** The list has no entries. */
    EMPTY_TABLE,
    /** No entry is selected. */
    NOT_SELECTED_ITEM;

    /** The message for a tab of the manager, e.g. "No IntelliShell history yet." */
    String getDescription(ManagerTab managerTab, SubTab subTab) {
        // Any sub-tab other than HISTORY reads as bookmarks; a tab named X gives "X history" or "X
        // bookmarks".
        String what = managerTab.getTabName() + " " + (SubTab.HISTORY.equals(subTab) ? "history" : "bookmarks");
        // NOT_SELECTED_ITEM, and any other value, gets the selection prompt.
        if (this == EMPTY_TABLE) {
            return "No " + what + " yet.";
        }
        return "Select an entry of the " + what + " to see it here.";
    }
}
