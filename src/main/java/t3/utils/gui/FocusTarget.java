package t3.utils.gui;

/**
 * The name some IntelliShell views use for {@link FocusArea}; its constants are FocusArea's.
 */
public interface FocusTarget {

    /** See {@link FocusArea#TOP_LEVEL_TAB}. */
    FocusArea TOP_LEVEL_TAB = FocusArea.TOP_LEVEL_TAB;

    /** See {@link FocusArea#RESULTS_TAB}. */
    FocusArea RESULTS_TAB = FocusArea.RESULTS_TAB;
}
