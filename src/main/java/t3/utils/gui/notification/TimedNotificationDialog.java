/*
 * Shows a single icon-and-message popup that closes itself after the notification timeout from the
 * settings. open starts the countdown, closes the popup along with its parent shell, and cancels
 * the timer once the popup is disposed. update swaps the icon and text and restarts the countdown
 * on a fresh Timer. When the parent is the main shell and a NotificationDialog is visible, the
 * popup is moved up to sit above it.
 */
package t3.utils.gui.notification;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.AppController;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.Platform;
import t3.utils.settings.SettingsStore;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.theming.ThemeManager;

class TimedNotificationDialog extends PopupDialog {

	/**
	 * Replaced by restartTimer, because a cancelled Timer cannot schedule further tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Read once when the dialog is built; later changes to the setting do not affect a dialog that
	 * is already open.
	 */
	private final long delayMillis = SettingsStore.getInstance().getNotificationTimeout();
	private final Runnable onClose;
	protected NotificationIcon icon;
	
	private Label iconLabel;
	private String message;
	private Label messageLabel;
	
	TimedNotificationDialog(Shell parentShell, NotificationIcon icon, String message, Runnable onClose) {
		super(parentShell);
		// Fixed one-line height: 356 by 78 base pixels, scaled; at a scale of 1.0 that is 356 by
		// 78.
		dialogSize = new Point((int)Math.round(356 * DialogSizes.widthScale()), (int)Math.round(78 * DialogSizes.heightScale()));
		this.icon = icon;
		this.message = message;
		this.onClose = onClose;
	}
	
	@Override
	protected void createContent(Composite parent) {
		
		ContentComposite contentComp = new ContentComposite(parent, SWT.None);
		contentComp.setBackground(panelBackground());
		contentComp.setLayout(GridLayoutBuilder.create().margins(15, 8).spacing(15, 0).numColumns(3).build());
		contentComp.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		contentComp.addListener(SWT.MouseUp, event -> {

			this.getParentShell().forceActive();

		});

		iconLabel = new Label(contentComp, SWT.NONE);
		iconLabel.setBackground(contentComp.getBackground());
		iconLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
		iconLabel.setImage(getIcon().getIcon());
		iconLabel.addListener(SWT.MouseUp, event -> {

			this.getParentShell().forceActive();

		});

		messageLabel = new Label(contentComp, SWT.WRAP);
		messageLabel.setBackground(contentComp.getBackground());
		if(Platform.isLinux() && !ThemeManager.current.isDark()) {
			messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		messageLabel.setText(message);
		messageLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		messageLabel.setFont(Fonts.get(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
		messageLabel.addListener(SWT.MouseUp, event -> {

			this.getParentShell().forceActive();

		});

		Composite dismissComp = createButton(contentComp, "Dismiss").getParent();
		dismissComp.setBackground(contentComp.getBackground());
		
	}
	
	/**
	 * Needs the labels built by createContent, so it only works after open; the countdown starts
	 * again from the full delay.
	 */
	void update(NotificationIcon icon, String message) {
		setIcon(icon);
		iconLabel.setImage(getIcon().getIcon());
		this.message = message;
		messageLabel.setText(this.message);
		restartTimer();
		getShell().layout(true, true);
	}
	
	/**
	 * Cancels the pending close and schedules a new AsyncCloseTask after the full delay.
	 */
	private void restartTimer() {
		timer.cancel();
		timer = new Timer();
		timer.schedule(new AsyncCloseTask(this), delayMillis);
	}
	
	@Override
	protected void updatePosition() {
		super.updatePosition();
		
		NotificationDialog notificationDialog = NotificationManager.instance.getNotificationDialog();
		
		// Stacking applies only when this popup belongs to the main shell and the
		// NotificationDialog is visible; otherwise the position from super.updatePosition stands.
		if(getParentShell().equals(AppController.getInstance().getShell()) && notificationDialog != null &&
				notificationDialog.getShell().isVisible()) {
			Rectangle parentBounds = getParentShell().getBounds();
			// The x position is kept and y is placed above the NotificationDialog with scaled
			// gaps: with a parent at y 0, height 800, scale 1.0, this popup 78 high and the other
			// 210 high, y = 800 - 78 - 25 - 210 - 8 = 479.
			getShell().setLocation(
					getShell().getLocation().x, 
					parentBounds.y +
					parentBounds.height -
					dialogSize.y -
					(int)Math.round(25 * DialogSizes.heightScale()) -
					notificationDialog.getShell().getSize().y -
					(int)Math.round(8 * DialogSizes.heightScale()));
		}
	}
	
	@Override
	public int open() {
		int result = super.open();
		if(result == OK) {
			// Closing the parent shell also closes this popup, so it does not outlive its owner.
			DisposeListener closeWithParent = event -> {
				this.close();
			};
			getParentShell().addDisposeListener(closeWithParent);
			
			// Disposal by any route stops the pending close, so no task runs against a disposed
			// shell, and detaches from the parent, so a closed dialog is not closed again.
			getShell().addDisposeListener(event -> {
				timer.cancel();
				if(!getParentShell().isDisposed()) getParentShell().removeDisposeListener(closeWithParent);
			});
			
			// The first countdown uses DelayedCloseTask; later restarts from update use
			// AsyncCloseTask.
			timer.schedule(new DelayedCloseTask(this), delayMillis);
			updatePosition();
		}
		
		getParentShell().forceActive();
		return result;
	}
	
	@Override
	public boolean close() {
		// Cancelling first stops a pending task from closing the dialog a second time; onClose
		// runs before the shell closes.
		timer.cancel();
		onClose.run();
		return super.close();
	}
	
	public NotificationIcon getIcon() {
		return icon;
	}
	
	public void setIcon(NotificationIcon icon) {
		this.icon = icon;
	}
	
}
