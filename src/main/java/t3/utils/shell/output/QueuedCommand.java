package t3.utils.shell.output;

import java.util.function.Consumer;

/**
 * A command queued for execution, along with its callbacks.
 */
class QueuedCommand  {
    /**
     * Once the command runs, exactly one of onResult or onError is called, on the executor thread.
     */
    public final ShellRequest command;
    public final Consumer     onResult;
    public final Consumer     onError;
    final CommandQueue        owner;

    /**
     * Creates a queued command.
     *
     * @param owner The queue this command was submitted to
     * @param command The command to execute
     * @param onResult Called with the results of executing the command
     * @param onError Called when an error occurs while executing the command
     */
    public QueuedCommand(CommandQueue owner, ShellRequest command, Consumer onResult, Consumer onError) {
        this.owner = owner;
        this.command = command;
        this.onResult = onResult;
        this.onError = onError;
    }
}
