package app.utils.docsview;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * When a view's statement started and ended, and how long it took.
 */
public class TimingInfo
{
    private LocalDateTime start;
    private LocalDateTime end;
    private Duration elapsed;

    /** Sets the start. */
    public void setStart(LocalDateTime start)
    {
        this.start = start;
    }

    /** Sets the end. */
    public void setEnd(LocalDateTime end)
    {
        this.end = end;
    }

    /** Sets the elapsed. */
    public void setElapsed(Duration elapsed)
    {
        this.elapsed = elapsed;
    }

    /** E.g. "Started 10:15:02, took 0.120 s". */
    @Override
    public String toString()
    {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm:ss");
        // An elapsed value set explicitly wins; otherwise start to end when both are set. E.g. 120
        // ms prints "took 0.12 s".
        Duration took = elapsed != null ? elapsed : start != null && end != null ? Duration.between(start, end) : null;
        // Without a start the text begins "Took"; with nothing set it is empty.
        return (start == null ? "" : "Started " + start.format(f))
            + (took == null ? "" : (start == null ? "Took " : ", took ") + took.toMillis() / 1000.0 + " s");
    }
}
