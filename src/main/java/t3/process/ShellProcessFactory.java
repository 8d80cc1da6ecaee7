package t3.process;

import java.io.IOException;
import java.util.List;

import t3.utils.connman.ConnectionSettings;

/**
 * Starts mongo shell processes from the shell executable's path. The shell starts without a
 * connection and with an empty prompt; MongoShellImpl connects it itself.
 */
public class ShellProcessFactory {
    private final String executable;

    public ShellProcessFactory(String executable) {
        this.executable = executable;
    }

    /** The command line a shell is started with. */
    public List<String> getCommandLine() {
        // --nodb starts the shell without a connection. The empty prompt is set before the
        // interactive shell starts, so no prompt text mixes into output lines.
        return List.of(executable, "--nodb", "--quiet", "--shell", "--eval", "prompt = \"\"");
    }

    /** Starts a shell for the connection settings. */
    public ShellProcess create(ConnectionSettings settings) throws IOException {
        return new ShellProcess(getCommandLine());
    }
}
