/*
 * Timer task that refreshes an operation's elapsed-time line on the UI thread and cancels itself
 * once the operation has finished.
 */
package t3.utils.background;

import java.util.TimerTask;

import t3.utils.timer.Timers;
import t3.utils.ui.UiThread;

class StatusRefresher extends TimerTask {
	final Operation owner;

	StatusRefresher(Operation owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.isFinished()) {
			Timers.cancel(this);
		} else {
			UiThread.run(() -> this.owner.updateTiming());
		}
	}
}
