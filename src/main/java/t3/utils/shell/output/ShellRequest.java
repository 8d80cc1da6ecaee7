package t3.utils.shell.output;

import java.util.List;
import java.util.UUID;

/**
 * A script submitted for one run: its text, whether it has syntax errors that only parse with
 * comments kept, and whether it goes to the shell unsplit (raw shell mode). Its id groups the
 * result tabs of the run.
 */
public class ShellRequest {
    private final String text;
    private final boolean hasFatalErrors;
    private final boolean raw;
    /**
     * A new random id per request, so two runs of the same text still get separate groups of
     * result tabs.
     */
    private final UUID sessionId = UUID.randomUUID();

    public ShellRequest(String text, boolean hasFatalErrors, boolean raw) {
        this.text = text;
        this.hasFatalErrors = hasFatalErrors;
        this.raw = raw;
    }

    public String getText() {
        return text;
    }

    /** The text sent to the shell when the request runs unsplit. */
    public String getShellText() {
        return text;
    }

    /** True in raw shell mode: the script runs in the shell as it is, with one raw output. */
    public boolean isRaw() {
        return raw;
    }

    public boolean hasFatalErrors() {
        return hasFatalErrors;
    }

    /** The statements of the script. */
    public List<CommandSpan> getStatements() {
        // Lexes and parses the text again on each call. hasFatalErrors is passed as keepComments,
        // so a request with fatal errors is split with comments kept.
        return StatementSplitter.split(text, hasFatalErrors);
    }

    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "ShellRequest{text='" + text + "', raw=" + raw + "}";
    }
}
