package t3.utils.gui.dialogs;

/**
 * Kind of icon a message or log line is shown with.
 */
public enum IconType {
    /**
     * ReportDialog shows ERROR and WARNING with their system icons; anything else shows
     * information.
     */
    ERROR, WARNING, INFORMATION
}
