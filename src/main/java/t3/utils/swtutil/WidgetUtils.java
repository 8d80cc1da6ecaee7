package t3.utils.swtutil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;

/**
 * Small SWT checks used by the value editors.
 */
public final class WidgetUtils
{
    private WidgetUtils()
    {
    }

    /** Whether the key code is Enter or the keypad's Enter. */
    public static boolean isEnterKey(int keyCode)
    {
        // Keypad Enter counts like the main Enter key.
        return keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR;
    }

    /** Whether the widget is null or disposed. */
    public static boolean isDisposed(Widget widget)
    {
        // Same rule as DialogSizes.isDisposedOrNull.
        return widget == null || widget.isDisposed();
    }
}
