package t3.utils.gui.dialogs;

/**
 * The icon a message or report dialog shows.
 */
public enum IconType {
    ERROR,
    WARNING,
    INFORMATION
}
