/*
 * Common base for every output part: it holds the title, the command that produced the part,
 * whether running it may have changed the connection status, and the shell output it came from.
 * Subclasses add their own payload, and the duration can be set after construction.
 */
package t3.utils.shell.output;

import java.time.Duration;

import t3.utils.mongo.completion.ShellOutput;

public abstract class OutputPart {
    private final String title;
    private final ShellCommand command;
    private final boolean mayHaveChangedConnectionStatus;
    private final ShellOutput shellOutput;
    /**
     * Stays null until setDuration is called, and null means the shell output's duration is used
     * instead.
     */
    protected Duration duration = null;

    public OutputPart(String title, ShellCommand command, boolean mayHaveChangedConnectionStatus, ShellOutput shellOutput) {
        this.title = title;
        this.command = command;
        this.mayHaveChangedConnectionStatus = mayHaveChangedConnectionStatus;
        this.shellOutput = shellOutput;
    }

    public String getTitle() {
        return title;
    }

    public ShellCommand getCommand() {
        return command;
    }

    public boolean isMayHaveChangedConnectionStatus() {
        return mayHaveChangedConnectionStatus;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    public Duration getDuration() {
        // An explicitly set duration wins; otherwise the shell output's duration is used, or null
        // when there is no shell output, as with a live document collection part.
        if(null != duration) return duration;
        return null != shellOutput ? shellOutput.getDuration() : null;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "IntelliShellOutputPart{" +
                               "title='" + title + '\'' +
                               ", command=" + command +
                               ", mayHaveChangedConnectionStatus=" + mayHaveChangedConnectionStatus +
                               ", shellOutput=" + shellOutput +
                               '}';
    }
}
