/*
 * Closes a TimedNotificationDialog from a Timer thread by posting dialog.close() to the default
 * Display with asyncExec, so the close runs on the UI thread.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**		INTERNAL
 */
class AsyncCloseTask extends TimerTask {
	
	/**
	 * Dialog to close; set once by the constructor and only read in run.
	 */
	final TimedNotificationDialog dialog;
	
	AsyncCloseTask(TimedNotificationDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		Display.getDefault().asyncExec(() -> {
			dialog.close();
		});
	}
	
}
