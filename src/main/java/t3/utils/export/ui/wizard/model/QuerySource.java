package t3.utils.export.ui.wizard.model;

/** Where the export wizard takes its source from. */
public enum QuerySource {
    /**
     * The wizard's default; the two clipboard kinds both lead to the clipboard loading page.
     */
    CONNECTION_TREE_ITEM,
    AGGREGATE_QUERY,
    FIND_QUERY
}
