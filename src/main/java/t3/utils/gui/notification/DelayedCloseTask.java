/*
 * Timer task that closes a TimedNotificationDialog by passing dialog.close() to
 * DialogSizes.runLater instead of calling it on the timer thread.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import t3.utils.swt.DialogSizes;

/**		INTERNAL
 */
class DelayedCloseTask extends TimerTask {
	
	final TimedNotificationDialog dialog;
	
	DelayedCloseTask(TimedNotificationDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		DialogSizes.runLater(() -> {
			dialog.close();
		});
	}
	
}
