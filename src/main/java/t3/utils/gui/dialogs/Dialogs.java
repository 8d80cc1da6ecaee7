package t3.utils.gui.dialogs;

/**
 * The name IntelliShell uses for {@link DialogUtils}.
 */
public class Dialogs extends DialogUtils {
}
