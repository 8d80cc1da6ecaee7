package utils.jsonimport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.Severity;
import t3.tools.ToolCommand;
import t3.utils.background.Operation;
import t3.utils.swt.DialogSizes;

/**
 * Runs a mongo tool and follows its output: each line goes to processLine, which updates the
 * operations kept by key (database.collection). When the tool ends, the operations still open
 * and the parent are finished, or fail if the tool exited with an error.
 */
public abstract class ToolOutputTracker implements Runnable {

    protected final ToolCommand command;
    protected final Operation parent;
    protected final Map<String, Operation> operations;
    /** Operations the tool is expected to finish. */
    protected final AtomicInteger pending = new AtomicInteger();
    /** Collections the tool reported as finished. */
    protected final AtomicInteger processedCount = new AtomicInteger();
    private Runnable onFinished;

    protected ToolOutputTracker(ToolCommand command, Operation parent, Map operations) {
        this.command = command;
        this.parent = parent;
        this.operations = operations;
    }

    /** The key of a collection's operation. */
    public static String operationKey(String db, String col) {
        // For example, db "shop" and col "orders" give "shop.orders".
        return db + "." + col;
    }

    /** Handles one output line of the tool. */
    protected abstract void processLine(String line);

    /** Called once the tool has ended, whatever the outcome. */
    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /** Runs the action on the UI thread with the operation of the key, if there is one. */
    protected void withOperation(String key, Consumer<Operation> action) {
        // Called from the reader thread; an unknown key is ignored, and the action itself runs
        // later through runLater.
        Operation operation = operations.get(key);
        if (operation != null) {
            DialogSizes.runLater(() -> action.accept(operation));
        }
    }

    /** Runs the action on the UI thread with every operation. */
    protected void forEachOperation(Consumer<Operation> action) {
        DialogSizes.runLater(() -> operations.values().forEach(action));
    }

    /** Logs an error line on the parent operation. */
    protected void logEntry(String title, String msg) {
        DialogSizes.runLater(() -> parent.logLine(title + ": " + msg, 0, Severity.ERROR));
    }

    /** Logs a line on the parent operation. */
    protected void logMessage(String msg, Severity severity) {
        DialogSizes.runLater(() -> parent.logLine(msg, 0, severity));
    }

    /** Ends the parent and the operations that did not finish with the failure. */
    private void fail(Exception e) {
        parent.error("", e);
        operations.values().stream().filter(o -> !o.isFinished()).forEach(o -> o.error("", e));
    }

    @Override
    public void run() {
        try {
            Logger.info("Running {0}", command);
            Process process = command.start();
            // The output is read to its end before waitFor, so the tool never stalls on a full
            // output pipe.
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    processLine(line);
                }
            }
            int exit = process.waitFor();
            // The outcome is applied through runLater, the same way as the updates from each line.
            DialogSizes.runLater(() -> {
                if (exit != 0) {
                    // The first element of the command line is the program, so the text reads
                    // "<program> failed (exit code 1)".
                    fail(new Exception(command.toCommandLine().get(0) + " failed (exit code " + exit + ")"));
                    return;
                }
                // On success, every operation that processLine did not finish is marked done.
                operations.values().stream().filter(o -> !o.isFinished()).forEach(Operation::done);
                // The counters are filled by subclasses; for example 3 finished out of 4 expected
                // gives "3 of 4 collection(s) done".
                parent.done("", processedCount.get() + " of " + pending.get() + " collection(s) done");
            });
        } catch (Exception e) {
            Logger.error(e, "Running {0}", command);
            DialogSizes.runLater(() -> fail(e));
        } finally {
            // Runs on the thread that called run(), not through runLater, and runs whatever the
            // outcome.
            if (onFinished != null) {
                onFinished.run();
            }
        }
    }
}
