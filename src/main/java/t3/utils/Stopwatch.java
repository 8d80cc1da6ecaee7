package t3.utils;

import java.time.Duration;

/**
 * Measures time from its creation and gives the status texts of a running operation; a hidden
 * stopwatch gives empty texts.
 */
public class Stopwatch {

    /**
     * Wall-clock time, so changing the system clock shifts the elapsed time.
     */
    private final long startMillis = System.currentTimeMillis();
    private final boolean hidden;

    /** Starts measuring now; hidden makes the texts empty. */
    public Stopwatch(boolean hidden) {
        this.hidden = hidden;
    }

    /** The time since creation, e.g. "0:05"; empty when hidden. */
    public String elapsedText() {
        return hidden ? "" : TextUtils.formatDuration(Duration.ofMillis(System.currentTimeMillis() - startMillis), false);
    }

    /** "done/total" with the percentage, e.g. "3/10 (30%)"; just "done" without a total. */
    public String progressText(long done, long total) {
        if (hidden) {
            return "";
        }
        // A total of 0 or less means unknown. The percentage is truncated: 1 of 3 gives "1/3
        // (33%)".
        return total <= 0 ? String.valueOf(done) : String.format("%d/%d (%d%%)", done, total, done * 100 / total);
    }
}
