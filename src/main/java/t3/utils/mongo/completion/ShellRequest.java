package t3.utils.mongo.completion;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

/**
 * One command written to the shell's stdin, with the marker of the sentinel that ends its output
 * and whether the shell status and env are read after it.
 */
class ShellRequest {
    final String command;
    /**
     * Each request gets a fresh random marker, so the sentinel ending one request's output cannot
     * be taken for another's.
     */
    final String marker = UUID.randomUUID().toString();
    final boolean fetchStatus;
    final boolean captureEnv;
    /**
     * The flag set starts empty, and callers add flags after construction.
     */
    final Set<RequestFlag> flags = EnumSet.noneOf(RequestFlag.class);

    /** A command after which nothing more is read. */
    ShellRequest(String command) {
        this(command, false, false);
    }

    /** A user command; with needReturn the status and env are read after it. */
    ShellRequest(String command, boolean needReturn) {
        // needReturn sets both fetchStatus and captureEnv.
        this(command, needReturn, needReturn);
    }

    ShellRequest(String command, boolean fetchStatus, boolean captureEnv) {
        this.command = command;
        this.fetchStatus = fetchStatus;
        this.captureEnv = captureEnv;
    }

    @Override
    public String toString() {
        return command;
    }
}
