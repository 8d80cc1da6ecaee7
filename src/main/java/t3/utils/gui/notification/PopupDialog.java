package t3.utils.gui.notification;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.theming.Theme;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * Base of the notification popups: a borderless window kept above its parent shell, anchored
 * to the parent's bottom-right corner, that does not take the keyboard focus. Subclasses fill
 * the content, the optional actions row and the optional footer, in that order from the top.
 */
abstract class PopupDialog extends Window {

    /** Panel part holding icon, title and message. */
    static class ContentComposite extends Composite {
        ContentComposite(Composite parent, int style) {
            super(parent, style);
        }
    }

    /** Panel part holding the action links. */
    static class ActionComposite extends Composite {
        ActionComposite(Composite parent, int style) {
            super(parent, style);
        }
    }

    /** Panel part at the bottom (switcher and "Dismiss all"). */
    static class FooterComposite extends Composite {
        FooterComposite(Composite parent, int style) {
            super(parent, style);
        }
    }

    /** Size of the popup; subclasses set it before opening and when their content changes. */
    protected Point dialogSize = new Point(356, 120);

    /** Line style of the separators painted between the panel parts. */
    protected final int borderStyle = SWT.LINE_SOLID;

    /** The hand cursor shown over links and buttons. */
    protected Cursor handCursor;

    PopupDialog(Shell parentShell) {
        super(parentShell);
        // No title bar or border, kept on top, with the tool window style.
        setShellStyle(SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
        // Non-blocking, so open returns at once and the caller carries on on the UI thread.
        setBlockOnOpen(false);
    }

    @Override
    protected Control createContents(Composite parent) {
        // A system cursor belongs to the display and is not disposed here.
        handCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
        parent.setLayout(GridLayoutBuilder.createTight().build());
        parent.setBackground(panelBackground());
        createContent(parent);
        createActions(parent);
        createFooter(parent);
        return parent;
    }

    /** Creates the main part of the popup. */
    protected abstract void createContent(Composite parent);

    /** Creates the row of actions below the content; none by default. */
    protected void createActions(Composite parent) {
    }

    /** Creates the footer at the bottom; none by default. */
    protected void createFooter(Composite parent) {
    }

    /** Background of the popup's panels. */
    protected Color panelBackground() {
        // Theme.get currently answers the default, so the background is the list background
        // colour.
        return Theme.get("panel-background", getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }

    /** Adds a flat button with the text at the end of the parent's row; it closes the popup. */
    protected ToolItem createButton(Composite parent, String text) {
        // Each call makes its own tool bar; NO_FOCUS keeps the button from taking the keyboard
        // focus.
        ToolBar bar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS | SWT.RIGHT);
        bar.setLayoutData(GridDataBuilder.create().alignment(SWT.END, SWT.CENTER).build());
        bar.setCursor(handCursor);
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setText(text);
        // Every button made here closes the popup; subclasses add their own listeners for any
        // other work.
        item.addListener(SWT.Selection, event -> close());
        return item;
    }

    /** Places the popup at the bottom-right corner of its parent shell. */
    protected void updatePosition() {
        Rectangle parent = getParentShell().getBounds();
        // The margin scales with the display: 25 pixels at scale 1.0, and Math.round(37.5) = 38 at
        // scale 1.5.
        int margin = (int) Math.round(25 * DialogSizes.heightScale());
        // The position uses dialogSize, not the shell's size, so dialogSize must be current. With
        // a parent at (0,0) sized 1000x800, a size of 356x120 and margin 25, the popup goes to
        // (619, 655).
        getShell().setLocation(parent.x + parent.width - dialogSize.x - margin,
                parent.y + parent.height - dialogSize.y - margin);
    }

    /**
     * Shows the popup without activating it; it stays above its parent while the parent is
     * activated. Returns {@link Window#OK}.
     */
    @Override
    public int open() {
        // The shell is created, sized and positioned before it becomes visible, so it never shows
        // at a default place.
        create();
        Shell shell = getShell();
        shell.setSize(dialogSize);
        updatePosition();
        // setVisible is used instead of Window.open, so the shell is not activated and the parent
        // keeps the focus.
        shell.setVisible(true);
        Listener keepAbove = event -> {
            if (!shell.isDisposed()) {
                // moveAbove(null) puts the popup on top of the z-order each time the parent is
                // activated.
                shell.moveAbove(null);
            }
        };
        getParentShell().addListener(SWT.Activate, keepAbove);
        // The listener is removed when the popup is disposed; the check covers a parent that was
        // disposed first.
        shell.addListener(SWT.Dispose, event -> {
            if (!getParentShell().isDisposed()) {
                getParentShell().removeListener(SWT.Activate, keepAbove);
            }
        });
        // Always OK; the result gives no sign of whether the popup was shown.
        return OK;
    }
}
