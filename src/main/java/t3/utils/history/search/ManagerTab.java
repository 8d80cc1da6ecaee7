/*
 * Names the manager variants the query manager dialog can be opened for, each with a dialog title
 * and a short tab name.
 */
package t3.utils.history.search;

public enum ManagerTab {
    /**
     * The only constant that gets the Set As Default Query button and menu entry.
     */
    COLLECTION_TAB("Find Query Manager", "Collection"),
    INTELLI_SHELL("IntelliShell Script Manager","IntelliShell"),
    SQL_TAB("SQL Query Manager","SQL"),
    AGGREGATION_EDITOR("Aggregation Pipeline Manager","Aggregate");

    private final String managerTabTitle;
    private final String tabName;

    ManagerTab(String managerTabTitle, String tabName) {
        this.managerTabTitle = managerTabTitle;
        this.tabName = tabName;
    }

    public String getManagerTabTitle() {
        return managerTabTitle;
    }

    public String getTabName() {
        return tabName;
    }
}
