package t3.utils.shell.output;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.utils.DaemonThread;
import t3.utils.connman.ProgressReporter;
import t3.utils.mongo.completion.ShellOutput;

/**
 * An asynchronous command executor.
 */
public class CommandQueue
{
    /** The shell that will run queued commands. */
    private final CommandRunner   runner;

    /**
     * Unbounded, so submit never blocks. Commands can be queued before the executor starts.
     */
    private BlockingQueue<QueuedCommand> queue;

    /**
     * Creates an instance.
     *
     * @param runner Used to execute the queued commands.
     */
    public CommandQueue(CommandRunner runner)
    {
        this.runner = runner;
        queue      = new LinkedBlockingQueue<>();
    }

    /**
     *  Opens the executor's connection and starts executing queued commands.
     *
     * @param reporter Reports progress
     */
    public ShellOutput startExecutor(ProgressReporter reporter)
        throws Exception
    {
        // The shell is started before the worker thread, which runs only while the shell is
        // running.
        ShellOutput startOutput = runner.startShell(reporter);

        new DaemonThread(() -> {
            while (runner.isConnected()) {
                try {
                    QueuedCommand next;
                    // Polls with a timeout so the loop rechecks the connection every 3 seconds.
                    // Commands still queued after disconnect are never run and get no callback.
                    next = queue.poll(3, TimeUnit.SECONDS);

                    if (next != null) {
                        try {
                            // Commands run one at a time in submission order, and callbacks run on
                            // this worker thread.
                            List<OutputPart> results = runner.execute(next.command);
                            next.onResult.accept(results);
                        } catch (Exception cause) {
                            // A failing command is reported to onError and the worker keeps
                            // running.
                            next.onError.accept(cause);
                        }
                    }
                } catch (InterruptedException ex) {
                    // Interruption while still connected is logged and the loop continues.
                    if (runner.isConnected()) {
                        Logger.warn(ex, "Unexpected interrupted exception.");
                    }
                }
            }
        },
        "IntelliShellAsyncExecutor::start")
        .start();

        return startOutput;
    }

    /**
     * Submits a command to be queued for execution.
     *
     * @param command Command to execute.
     */
     public void submit(ShellRequest command, Consumer onResult, Consumer onError) {
         queue.add(new QueuedCommand(this, command, onResult, onError));
     }
}
