/*
 * Callbacks through which a results table reports its chosen entry to a view.
 */
package t3.utils.history.search;

import t3.dataman.history.HistoryEntry;

public interface ItemSelectionHandler {

    void selectItem(HistoryEntry item);

    void updateSelection(HistoryEntry item, boolean isViewActive);
}
