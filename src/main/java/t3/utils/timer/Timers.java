package t3.utils.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared daemon timer that runs periodic refreshes once a second.
 */
public final class Timers {

    private static final long PERIOD_MILLIS = 1000;
    /**
     * A daemon thread, so scheduled refreshes never keep the program from exiting. All tasks share
     * this one thread.
     */
    private static final Timer timer = new Timer("Timers", true);

    private Timers() {
    }

    /** Runs the task every second, starting in one second, until it is cancelled. */
    public static void schedule(TimerTask task) {
        timer.schedule(task, PERIOD_MILLIS, PERIOD_MILLIS);
    }

    /** Stops the task's further runs. */
    public static void cancel(TimerTask task) {
        task.cancel();
        // Drops cancelled tasks from the queue now rather than when they come due.
        timer.purge();
    }
}
