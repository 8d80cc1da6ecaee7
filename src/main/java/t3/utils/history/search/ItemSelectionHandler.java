package t3.utils.history.search;

import t3.dataman.history.store.HistoryItem;

/**
 * Callback used by the table to push the current item into the detail view.
 */
public interface ItemSelectionHandler {

    void showItem(HistoryItem item);

    void showItemDetail(HistoryItem item, boolean isViewActive);
}
