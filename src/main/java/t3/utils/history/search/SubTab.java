/*
 * The two sub-tabs of the query manager dialog with their visible titles. isSameTitle compares a
 * tab's text exactly, case-sensitive, to find which sub-tab is active.
 */
package t3.utils.history.search;

public enum SubTab {
    HISTORY("History"),
    BOOKMARK("Bookmarks");

    private final String tabTitle;

    SubTab(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public boolean isSameTitle(String tabTitle) {
       return this.tabTitle.equals(tabTitle);
    }
}
