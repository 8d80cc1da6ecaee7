package t3.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/**
 * A running mongo shell process. Its output (stdout and stderr merged) is read line by line;
 * the continuation prompts ("... ") that mongosh prints in front of a line while it reads a
 * multi-line statement are removed, so each line starts with what the shell printed. Exit
 * listeners run once when the process ends.
 */
public class ShellProcess {
    private final Process process;
    private final List<String> commandLine;
    private final List<Runnable> exitListeners = new CopyOnWriteArrayList<>();
    /**
     * The pipe holds 1 << 16 = 65536 bytes; the pump blocks once the reader falls that far behind.
     */
    private final PipedInputStream output = new PipedInputStream(1 << 16);

    /** Starts the command line. */
    public ShellProcess(List<String> commandLine) throws IOException {
        this.commandLine = commandLine;
        // Errors are merged into the output so one pump thread reads both.
        this.process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
        PipedOutputStream sink = new PipedOutputStream(output);
        Thread pump = new Thread(() -> pump(sink), "shell_output_pump");
        // A daemon thread never keeps the JVM running after the shell is abandoned.
        pump.setDaemon(true);
        pump.start();
        // The listeners run on the thread that completes onExit. A listener added after the exit
        // never runs.
        process.onExit().thenRun(() -> exitListeners.forEach(Runnable::run));
    }

    private void pump(PipedOutputStream sink) {
        // readLine drops "\n" and "\r\n" alike, so every line leaves the pump re-encoded as UTF-8
        // and ending in "\n".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sink.write((stripContinuationPrompts(line) + "\n").getBytes(StandardCharsets.UTF_8));
                // The flush lets a waiting reader see each line at once.
                sink.flush();
            }
        } catch (IOException e) {
            Logger.debug(e, "Shell output closed.");
        } finally {
            try {
                // Closing the sink gives readers end of stream once the shell's output ends.
                sink.close();
            } catch (IOException e) {
                Logger.debug(e);
            }
        }
    }

    /** Removes the "... " continuation prompts at the start of a line. */
    static String stripContinuationPrompts(String line) {
        // Stacked prompts are all removed: "... ... x" gives "x". A "... " later in the line
        // stays.
        while (line.startsWith("... ")) {
            line = line.substring(4);
        }
        return line;
    }

    /** The shell's output. */
    public InputStream getInputStream() {
        return output;
    }

    /** The shell's stdin. */
    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public List<String> getCommandLine() {
        return commandLine;
    }

    /** Runs the listener when the process ends. */
    public void addExitListener(Runnable listener) {
        if (listener != null) {
            exitListeners.add(listener);
        }
    }

    /** Ends the process. */
    public void stop() {
        process.destroy();
    }
}
