package t3.utils.gui;

/**
 * Which part of an IntelliShell tab has the keyboard focus.
 */
public enum FocusArea {
    /**
     * RESULTS_TAB applies while the focus is among the tab's result tabs.
     */
    TOP_LEVEL_TAB, RESULTS_TAB
}
