package t3.utils.mongo.completion;

import java.time.Duration;

/**
 * Text the mongo shell printed for one request, with its line count, the shell status read after
 * it (if any) and whether it is the shell's final output.
 */
public class ShellOutput {

    /** Whether the shell reported an error for the request. */
    public enum Result {
        SUCCESS, ERROR;

        /** True unless the shell reported an error. */
        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private final String text;
    private final int lineCount;
    private final ShellStatus status;
    private final boolean complete;
    /**
     * Duration is the only mutable field. It stays null until setDuration is called.
     */
    private Duration duration;

    /** Output of one line count computed from the text. */
    public ShellOutput(String text) {
        // The limit of -1 keeps trailing empty pieces: "a\nb\n" counts 3 lines, "" counts 1 and
        // null counts 0.
        this(text, text == null ? 0 : text.split("\n", -1).length);
    }

    /** Output with a line count. */
    public ShellOutput(String text, int lineCount) {
        this(text, lineCount, null, false);
    }

    /** Output that may be the shell's last (the shell ends after it). */
    public ShellOutput(String text, int lineCount, boolean complete) {
        this(text, lineCount, null, complete);
    }

    /** Output that may be the shell's last, line count from the text. */
    public ShellOutput(String text, boolean complete) {
        // The line count comes from a temporary ShellOutput, so it follows the same rule as the
        // one-argument constructor.
        this(text, new ShellOutput(text).lineCount, null, complete);
    }

    /** Output with the shell status read after it. */
    public ShellOutput(String text, int lineCount, ShellStatus status) {
        this(text, lineCount, status, false);
    }

    /** Output with status and the final-output flag. */
    public ShellOutput(String text, int lineCount, ShellStatus status, boolean complete) {
        this.text = text;
        this.lineCount = lineCount;
        this.status = status;
        this.complete = complete;
    }

    public String getText() {
        return text;
    }

    public int getLineCount() {
        return lineCount;
    }

    public ShellStatus getStatus() {
        return status;
    }

    /** True when the shell ends after this output (nothing more can be run). */
    public boolean isComplete() {
        return complete;
    }

    public Duration getDuration() {
        return duration;
    }

    /** Sets how long the request took. */
    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    /** ERROR when a line of the text is an uncaught error the shell reported. */
    public Result getResult() {
        if (text != null) {
            // Only the start of each trimmed line is checked, case-sensitively. An error text in
            // the middle of a line leaves the result SUCCESS.
            for (String line : text.split("\n")) {
                String l = line.trim();
                if (l.startsWith("Uncaught") || l.startsWith("uncaught exception") || l.startsWith("SyntaxError:")) {
                    return Result.ERROR;
                }
            }
        }
        return Result.SUCCESS;
    }

    @Override
    public String toString() {
        return "ShellOutput{lines=" + lineCount + ", status=" + status + ", complete=" + complete + ", text='" + text + "'}";
    }
}
