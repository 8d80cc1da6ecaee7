package t3.utils.shell.output;

/**
 * One command of a shell request as it is run: its text, the request it came from, its kind
 * (1: a plain statement, shown even when it prints nothing) and whether it may have invalidated
 * the driver connection.
 */
public class ShellCommand {
    private final String text;
    private final boolean continued;
    private final ShellRequest request;
    /**
     * Not final: setBatchSize overwrites it, so kind doubles as the batch size of a pulled-out
     * query.
     */
    private int kind;
    private final boolean invalidated;

    /**
     * @param continued true when more output of the same run follows this command's
     * @param kind 1 for a plain statement (or the batch size of a pulled-out query)
     */
    public ShellCommand(String text, boolean continued, ShellRequest request, int kind, boolean invalidated) {
        this.text = text;
        this.continued = continued;
        this.request = request;
        this.kind = kind;
        this.invalidated = invalidated;
    }

    /** A command covering the whole request. */
    public static ShellCommand of(ShellRequest request) {
        return new ShellCommand(request.getText(), false, request, 1, false);
    }

    /** The text sent to the shell for this command. */
    public String getShellText() {
        return text;
    }

    /** The text shown as the result tab's tool tip. */
    public String getTitleText() {
        return text;
    }

    /** The request (run) this command belongs to; its id groups the run's result tabs. */
    public ShellRequest getRequest() {
        return request;
    }

    public int getKind() {
        return kind;
    }

    /**
     * After this, getKind returns the batch size, so a batch size of 1 reads the same as a plain
     * statement.
     */
    public void setBatchSize(int batchSize) {
        this.kind = batchSize;
    }

    /** True when the run ends with this command's output. */
    public boolean isTerminal() {
        // The plain commands from of and from CommandSplitter pass false for continued, so they
        // always count as terminal.
        return !continued;
    }

    /** True when running this command may have invalidated the driver connection. */
    public boolean isInvalidated() {
        return invalidated;
    }

    @Override
    public String toString() {
        // The request is left out, so two commands with the same text and kind print alike.
        return "ShellCommand{text='" + text + "', kind=" + kind + ", invalidated=" + invalidated + "}";
    }
}
