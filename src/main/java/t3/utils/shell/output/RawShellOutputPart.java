/*
 * Output part titled "Shell Output" that carries the shell output as it is, with no parsed payload
 * of its own.
 */
package t3.utils.shell.output;

import t3.utils.mongo.completion.ShellOutput;

public class RawShellOutputPart extends OutputPart {
    /**
     * Without an explicit flag, the part is marked as possibly having changed the connection
     * status.
     */
    public RawShellOutputPart(ShellOutput shellOutput, ShellCommand command) {
        super("Shell Output", command, true, shellOutput);
    }

    public RawShellOutputPart(ShellOutput shellOutput, ShellCommand command, boolean mayHaveChangedConnectionStatus) {
        super("Shell Output", command, mayHaveChangedConnectionStatus, shellOutput);
    }

    @Override
    public String toString() {
        return "IntelliShellRawShellOutput{} " + super.toString();
    }
}
