/*
 * Shows a queue of notifications in one popup, one at a time, with a footer for paging and
 * "Dismiss all" once there is more than one. The constructor keeps the caller's list, and open
 * shows the newest entry only after the widgets exist. showNotification then refills the labels,
 * hides or excludes the footer and the single Dismiss button, switches the shell between two
 * heights and repositions it. Dismissing removes entries from that shared list and either moves to
 * a neighbour and calls onDismiss, or closes the dialog and calls onClose. Clicks on most parts of
 * the popup also bring the application's main shell to the front.
 */
package t3.utils.gui.notification;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.listeners.AppController;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.Platform;
import t3.utils.gui.Colors;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

/**		INTERNAL
 */
class NotificationDialog extends PopupDialog {
	
	/**
	 * The caller's list itself, not a copy: addNotifications and the Dismiss link change it in
	 * place, so the caller sees the removals.
	 */
	private List<Notification> notifications;
	/**
	 * Index of the shown entry; showNotification sets it, and the dismiss handler pulls it back
	 * when it would point past the end.
	 */
	private int currentIndex = 0;
	/**
	 * Run after a dismissal that leaves at least one notification; a dismissal of the last one
	 * goes through close and onClose instead.
	 */
	private final Runnable onDismiss;
	private final Runnable onClose;
	
	private Label messageLabel;
	private Label actionLabel;
	
	private ToolItem dismissButton;
	private FooterComposite footer;
	
	/**
	 * normalSize leaves room for the footer; compactSize is 34 unscaled pixels shorter and is used
	 * when the footer is hidden.
	 */
	private Point normalSize, compactSize;
	
	private Label iconLabel;
	private Label titleLabel;
	private Label counterLabel;
	
	NotificationDialog(Shell parentShell, List<Notification> notifications, Runnable onDismiss, Runnable onClose) {
		super(parentShell);
		// Both sizes scale base pixels; with a width scale of 1.5 and a height scale of 1.0,
		// normalSize is 534 by 210 and compactSize is 534 by 176.
		normalSize = new Point((int)Math.round(356 * DialogSizes.widthScale()), (int)Math.round(210 * DialogSizes.heightScale()));
		compactSize = new Point((int)Math.round(356 * DialogSizes.widthScale()), (int)Math.round(176 * DialogSizes.heightScale()));
		// The popup starts at the taller size until the first showNotification picks one from the
		// footer's visibility.
		dialogSize = normalSize;
		this.onDismiss = onDismiss;
		this.onClose = onClose;
		this.notifications = notifications;
	}

	@Override
	protected void createFooter(Composite parent) {
		footer = new FooterComposite(parent, SWT.None);
		footer.setBackground(backgroundColor());
		footer.setLayout(GridLayoutBuilder.create().numColumns(2).margins(15, 7).build());
		footer.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Clicking the popup reactivates the main shell so that keyboard focus goes back to the
		// application.
		footer.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		footer.addPaintListener(event -> {
			DialogSizes.paintBorder(event.gc, footer, borderStyle, false, true, false, false);
		});
		
		createSwitcher(footer);
		
		// The Dismiss all button's parent toolbar takes the footer's background so that it blends
		// in.
		Composite dismissAllButtonComp = createButton(footer, "Dismiss all").getParent();
		dismissAllButtonComp.setBackground(footer.getBackground());
		
	}
	
	/**
	 * Lightens the theme's primary background by 6 per channel on dark themes; a base of (40, 40,
	 * 40) becomes (46, 46, 46), while light themes keep the base unchanged.
	 */
	private Color backgroundColor() {
		Color color = Theme.get("primary-background", Colors.rgb(0xe3, 0xe3, 0xe3));
		int offset = ThemeManager.current.isDark() ? 6 : 0;
		return Colors.rgbAdjusted(color.getRed() + offset, color.getGreen() + offset, color.getBlue() + offset);
	}
	
	@Override
	protected void createContent(Composite parent) {
		ContentComposite content = new ContentComposite(parent, SWT.None);
		content.setBackground(panelBackground());
		content.setLayout(GridLayoutBuilder.create().margins(15, 11).spacing(0, 7).numColumns(2).build());
		content.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		content.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		Composite iconComp = new Composite(content, SWT.None);
		iconComp.setBackground(content.getBackground());
		iconComp.setLayout(GridLayoutBuilder.create().margins(0, 0).margins(0, 10, 3, 0).build());
		iconComp.setLayoutData(GridDataBuilder.create().span(1, 2).alignment(SWT.FILL, SWT.FILL).grab(false, true).build());
		iconComp.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		iconLabel = new Label(iconComp, SWT.None);
		iconLabel.setBackground(iconComp.getBackground());
		iconLabel.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		Composite topComp = new Composite(content, SWT.None);
		topComp.setBackground(content.getBackground());
		topComp.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).build());
		topComp.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		topComp.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		titleLabel = new Label(topComp, SWT.NONE);
		titleLabel.setBackground(topComp.getBackground());
		titleLabel.setLayoutData(GridDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		titleLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
		titleLabel.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		this.dismissButton = createButton(topComp, "Dismiss");
		dismissButton.getParent().setBackground(topComp.getBackground());
		
		messageLabel = new Label(content, SWT.WRAP);
		messageLabel.setBackground(content.getBackground());
		messageLabel.setLayoutData(GridDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		messageLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		messageLabel.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		// On Linux with a light theme, the text uses the system list foreground instead of the
		// default label colour.
		if(Platform.isLinux() && !ThemeManager.current.isDark()) {
			titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		
	}
	
	@Override
	protected void createActions(Composite parent) {
		ActionComposite actions = new ActionComposite(parent, SWT.None);
		actions.setBackground(panelBackground());
		actions.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).margins(15, 15, 11, 10).build());
		actions.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		actions.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		actions.addPaintListener(event -> {
			DialogSizes.paintBorder(event.gc, actions, borderStyle, true, false, false, false);
		});
		
		actionLabel = new Label(actions, SWT.None);
		actionLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		actionLabel.setBackground(actions.getBackground());
		actionLabel.setForeground(Theme.get("links", Colors.rgb(68, 128, 234)));
		actionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// Only a hand cursor is attached here; the click handler is added by showNotification,
		// because the action depends on the entry shown.
		actionLabel.addListener(SWT.MouseEnter, event -> {actionLabel.setCursor(handCursor);});
		
		Label dismissLabel = new Label(actions, SWT.None);
		dismissLabel.setText("Dismiss");
		// With a single entry, the entry is removed and the popup closes. Otherwise the shown
		// entry is removed and the index moves back if it fell off the end: with 3 entries and
		// index 2, removal leaves 2 entries, the index becomes 1 and entry 1 is shown.
		dismissLabel.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
			if(notifications.size() < 2) {
				notifications.remove(0);
				close();
			} else {
				notifications.remove(currentIndex);
				if(currentIndex > notifications.size() -1) {
					currentIndex -= 1;
				}
				// Refreshes labels, counter, sizing and footer visibility; when only one entry
				// remains, the footer disappears and the compact size is used.
				showNotification(currentIndex);
				onDismiss.run();
			}
		});
		dismissLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		dismissLabel.setBackground(actions.getBackground());
		dismissLabel.setForeground(Theme.get("links", Colors.rgb(68, 128, 234)));
		dismissLabel.setLayoutData(GridDataBuilder.create().grab(false, false).build());
		dismissLabel.addListener(SWT.MouseEnter, event -> {dismissLabel.setCursor(handCursor);});
		
	}
	
	/**
	 * Builds the previous arrow, the "Notification n of m" counter and the next arrow in three
	 * columns; both arrows page through the list and wrap around at the ends.
	 */
	private void createSwitcher(Composite parent) {
		
		Composite control = new Composite(parent, SWT.None);
		control.setBackground(parent.getBackground());
		control.setLayout(GridLayoutBuilder.create().numColumns(3).margins(0, 0).spacing(4, 0).build());
		control.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		control.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		ToolBar left = new ToolBar(control, SWT.FLAT | SWT.NO_FOCUS | SWT.LEFT);
		left.setBackground(parent.getBackground());
		left.setLayoutData(GridDataBuilder.create().grab(false, true).build());
		left.addListener(SWT.MouseEnter, event -> {left.setCursor(handCursor);});
		ToolItem leftButton = new ToolItem(left, SWT.PUSH);
		leftButton.setImage(
				ImageLoader.load(ThemeManager.current.getImageDirectory() + "Arrow_left.png"));
		leftButton.setToolTipText("Previous");
		leftButton.addListener(SWT.Selection, event -> {
			AppController.getInstance().getShell().forceActive();
			showPrevious();
		});
		
		counterLabel = new Label(control, SWT.None);
		counterLabel.setBackground(parent.getBackground());
		if(Platform.isLinux() && !ThemeManager.current.isDark()) {
			counterLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		counterLabel.setLayoutData(GridDataBuilder.create().build());
		counterLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
		counterLabel.setText(counterText());
		counterLabel.addListener(SWT.MouseUp, event -> {
			AppController.getInstance().getShell().forceActive();
		});
		
		ToolBar right = new ToolBar(control, SWT.FLAT | SWT.NO_FOCUS | SWT.LEFT);
		right.setBackground(parent.getBackground());
		right.setLayoutData(GridDataBuilder.create().grab(false, true).build());
		right.addListener(SWT.MouseEnter, event -> {right.setCursor(handCursor);});
		ToolItem rightButton = new ToolItem(right, SWT.PUSH);
		rightButton.setImage(
				ImageLoader.load(ThemeManager.current.getImageDirectory() + "Arrow_right.png"));
		rightButton.setToolTipText("Next");
		rightButton.addListener(SWT.Selection, event -> {
			AppController.getInstance().getShell().forceActive();
			showNext();
		});
	}
	
	/**
	 * Appends to the shared list and jumps to the last entry, so the newest of the added
	 * notifications is shown and the counter reflects the new total.
	 */
	void addNotifications(List<Notification> notifications) {
		this.notifications.addAll(notifications);
		showNotification(this.notifications.size() - 1);
	}
	
	private void showPrevious() {
		// Wraps from the first entry to the last one; with 4 entries and index 0, index 3 is
		// shown.
		int index = (currentIndex == 0) ? notifications.size() - 1 : currentIndex - 1;
		showNotification(index);
	}
	
	private void showNext() {
		// Wraps from the last entry to the first one; with 4 entries and index 3, index 0 is
		// shown.
		int index = (currentIndex == (notifications.size() - 1)) ? 0 : currentIndex + 1;
		showNotification(index);
	}
	
	/**
	 * Central refresh: the index must be within the list, and the labels built in createContent
	 * must already exist.
	 */
	private void showNotification(int index) {
		Notification notification = notifications.get(index);
		this.currentIndex = index;
		
		int notificationsSize = notifications.size();
		
		// The footer and counter are only used once createFooter has built them.
		if(footer != null) {
			if(counterLabel != null) {
				counterLabel.setText(counterText());
			}
			
			// The footer shows only with two or more entries; excluding it from the grid layout
			// stops it from reserving empty space.
			footer.setVisible(notificationsSize > 1);
			((GridData)footer.getLayoutData()).exclude = !footer.isVisible();
		}
		
		iconLabel.setImage(notification.getIcon().getIcon());
		titleLabel.setText(notification.getTitle());
		messageLabel.setText(notification.getMessage());
		
		// The title-row Dismiss button is the mirror of the footer: it shows only with a single
		// entry, where there is no Dismiss all.
		dismissButton.getParent().setVisible(notificationsSize < 2);
		((GridData)dismissButton.getParent().getLayoutData()).exclude = !dismissButton.getParent().isVisible();
		
		titleLabel.getParent().layout();
		messageLabel.getParent().layout();
		
		if(notification.getActionText() != null) {
			actionLabel.setText(notification.getActionText());
			
			// Removes the previous entry's click handler before adding the new one, so a click
			// runs only the shown entry's action; this keeps at most one MouseUp listener on the
			// label.
			if(actionLabel.getListeners(SWT.MouseUp).length > 0) {
				actionLabel.removeListener(SWT.MouseUp, actionLabel.getListeners(SWT.MouseUp)[0]);
			}
			
			actionLabel.addListener(SWT.MouseUp, event -> {
				AppController.getInstance().getShell().forceActive();
				// The captured notification is the one shown now, so its action runs even if the
				// index changes later.
				notification.getAction().run();
			});
			actionLabel.setVisible(true);
			actionLabel.getParent().layout();
		} else {
			actionLabel.setVisible(false);
		}
		
		// The size follows the footer's visibility: normalSize with two or more entries,
		// compactSize with one. Resizing comes before updatePosition, so the placement uses the
		// new height.
		dialogSize = (footer.isVisible()) ? normalSize : compactSize;
		getShell().setSize(dialogSize);
		getShell().layout();
		updatePosition();
	}
	
	private String counterText() {
		// The counter is 1-based; index 1 in a list of 3 reads "Notification 2 of 3".
		return "Notification " + (currentIndex + 1) + " of " + notifications.size();
	}
	
	@Override
	public int open() {
		// stays CANCEL when there is nothing to show; OK means the dialog was opened
		int result = CANCEL;
		
		// An empty list never opens a shell; showNotification runs only after super.open returns
		// OK, because it needs the labels built during opening.
		if(notifications.size() > 0) {
			result = super.open();
			if(result == OK) {
				showNotification(notifications.size() - 1);
			}
		}
		
		// The main shell is reactivated on every path, including the empty one, so the popup does
		// not keep focus.
		AppController.getInstance().getShell().forceActive();
		return result;
	}
	
	@Override
	public boolean close() {
		// onClose runs before the shell is closed and on every close, whether from the Dismiss
		// link, Dismiss all or elsewhere.
		onClose.run();
		return super.close();
	}
	
}
