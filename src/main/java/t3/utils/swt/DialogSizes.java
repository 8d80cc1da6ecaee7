package t3.utils.swt;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Static SWT helpers shared by the dialogs and views: display access and UI-thread hand-offs,
 * screen scaling, disposal checks, shortcut texts and small widget helpers.
 */
public final class DialogSizes {

    /** Pixels per inch at which sizes are given (scale 1.0). */
    private static final double BASE_DPI = 96.0;

    private DialogSizes() {
    }

    /** Returns the application's display. */
    public static Display getDisplay() {
        // If no display exists yet, this creates one, and the calling thread becomes its UI
        // thread.
        return Display.getDefault();
    }

    /** Runs the task later on the UI thread. */
    public static void runLater(Runnable task) {
        getDisplay().asyncExec(task);
    }

    /** Runs the task later on the UI thread unless the widget is disposed by then. */
    public static void runLater(Widget widget, Runnable task) {
        // The widget is checked when the task runs, not now; with a null widget the task never
        // runs.
        runIfNotDisposed(widget, task);
    }

    /** Same as {@link #runLater(Runnable)}. */
    public static void asyncExec(Runnable task) {
        runLater(task);
    }

    /** Runs the task later on the given display's UI thread. */
    public static void asyncExec(Display display, Runnable task) {
        display.asyncExec(task);
    }

    /** Same as {@link #asyncExec(Display, Runnable)}. */
    public static void runAsync(Display display, Runnable task) {
        display.asyncExec(task);
    }

    /** Same as {@link #runLater(Runnable)}. */
    public static void runOnDisplay(Runnable task) {
        runLater(task);
    }

    /** Same as {@link #asyncExec(Display, Runnable)}. */
    public static void runOnDisplay(Display display, Runnable task) {
        display.asyncExec(task);
    }

    /** Same as {@link #runLater(Runnable)}. */
    public static void runOnUiThread(Runnable task) {
        runLater(task);
    }

    /** Runs the task on the display's UI thread and waits for it. */
    public static void syncExec(Display display, Runnable task) {
        display.syncExec(task);
    }

    /** Runs the task later on the UI thread if the widget is still alive then. */
    public static void runIfNotDisposed(Widget widget, Runnable task) {
        getDisplay().asyncExec(() -> {
            // Checked on the UI thread just before running, since the widget may be disposed while
            // the task waits.
            if (!isDisposedOrNull(widget)) {
                task.run();
            }
        });
    }

    /** Same as {@link #runIfNotDisposed(Widget, Runnable)}. */
    public static void execIfNotDisposed(Widget widget, Runnable task) {
        runIfNotDisposed(widget, task);
    }

    /** True when the widget is null or disposed. */
    public static boolean isDisposedOrNull(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    /** Same as {@link #isDisposedOrNull(Widget)}. */
    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposedOrNull(widget);
    }

    /** True when the widget exists and is not disposed. */
    public static boolean isUsable(Widget widget) {
        return !isDisposedOrNull(widget);
    }

    /** True when the control is null, disposed or not visible. */
    public static boolean isHidden(Control control) {
        // The null and disposed checks come first so isVisible is never called on such a control.
        return isDisposedOrNull(control) || !control.isVisible();
    }

    /** Horizontal scale of the screen relative to 96 dpi. */
    public static double widthScale() {
        // Example: 144 dpi gives a scale of 1.5.
        return getDisplay().getDPI().x / BASE_DPI;
    }

    /** Vertical scale of the screen relative to 96 dpi. */
    public static double heightScale() {
        return getDisplay().getDPI().y / BASE_DPI;
    }

    /** Scales a width given at 96 dpi to the screen. */
    public static int scaleWidth(int width) {
        // Example: 100 at 144 dpi gives 150; the rounded long is cast back to int.
        return (int) Math.round(width * widthScale());
    }

    /** Scales a height given at 96 dpi to the screen. */
    public static int scaleHeight(int height) {
        return (int) Math.round(height * heightScale());
    }

    /** Limits a height to half of the primary monitor's usable height. */
    public static int fitHeight(int height) {
        // Example: a usable height of 1040 caps the result at 520; smaller heights pass unchanged.
        return Math.min(height, getDisplay().getPrimaryMonitor().getClientArea().height / 2);
    }

    /** Text of a keyboard shortcut (SWT modifier and key bits), e.g. "Ctrl+Shift+P". */
    public static String formatShortcut(int accelerator) {
        return LegacyActionTools.convertAccelerator(accelerator);
    }

    /** Same as {@link #formatShortcut(int)}. */
    public static String formatAccelerator(int accelerator) {
        return formatShortcut(accelerator);
    }

    /** Adds a separator of the given width to the tool bar. */
    public static ToolItem addSeparator(ToolBar toolBar, int width) {
        ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
        // The width only affects separator items, which this always is.
        separator.setWidth(width);
        return separator;
    }

    /** Creates a composite with a two-column grid layout without margins. */
    public static Composite createContainer(Composite parent, int style) {
        Composite container = new Composite(parent, style);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        return container;
    }

    /** Adds a tab at the end of the folder. */
    public static CTabItem createTab(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    /** Finds the tab whose control is the given control or one of its ancestors, or null. */
    public static CTabItem findTabItem(Control control) {
        // Walks up from the control, so the innermost enclosing tab wins; a folder whose items
        // hold other children is passed by and the walk goes on upward.
        for (Control c = control; c != null; c = c.getParent()) {
            if (c.getParent() instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) c.getParent()).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Gives the keyboard focus to the control if it is alive. */
    public static void focus(Control control) {
        if (!isDisposedOrNull(control)) {
            control.setFocus();
        }
    }

    /** Opens the target of a clicked link (URL or mailto) in the system's program for it. */
    public static void apply(Link link) {
        // event.text holds the clicked link's target as given in the link's text.
        link.addListener(SWT.Selection, event -> Program.launch(event.text));
    }

    /** Packs a colour into one int (0xRRGGBB) for storing. */
    public static int toStoredColor(RGB rgb) {
        // Example: RGB(255, 128, 0) gives 0xFF8000.
        return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

    /** Unpacks a colour stored by {@link #toStoredColor(RGB)}. */
    public static RGB toRgb(int stored) {
        // Bits above the low 24 are masked away; 0xFF8000 gives (255, 128, 0).
        return new RGB((stored >> 16) & 0xFF, (stored >> 8) & 0xFF, stored & 0xFF);
    }

    /**
     * Paints a one-pixel border in the given line style along the chosen edges of the control.
     */
    public static void paintBorder(GC gc, Control control, int lineStyle, boolean top, boolean bottom, boolean left,
            boolean right) {
        // Coordinates are relative to the control, so the GC must paint on the control itself.
        Rectangle area = new Rectangle(0, 0, control.getSize().x, control.getSize().y);
        gc.setLineStyle(lineStyle);
        gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        // Minus one keeps the lines inside: a width of 100 draws from x 0 to 99.
        int x2 = area.x + area.width - 1;
        int y2 = area.y + area.height - 1;
        if (top) {
            gc.drawLine(area.x, area.y, x2, area.y);
        }
        if (bottom) {
            gc.drawLine(area.x, y2, x2, y2);
        }
        if (left) {
            gc.drawLine(area.x, area.y, area.x, y2);
        }
        if (right) {
            gc.drawLine(x2, area.y, x2, y2);
        }
    }

    /** A closable tab folder for result tabs. */
    public static ResultTabFolder createResultFolder(Composite parent) {
        ResultTabFolder folder = new ResultTabFolder(parent, SWT.BORDER | SWT.CLOSE);
        // Expects a parent with a GridLayout; the folder fills and grabs space both ways.
        folder.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        return folder;
    }
}
