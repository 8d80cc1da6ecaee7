package t3.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.PathValue;

/**
 * The command line of one mongo tool run: the executable and its options in order. Options built
 * without an executable (a source's options) are added to a full command with addOptions.
 */
public class ToolCommand {

    /** One option with its value: a PathValue for file options, a String, or null for a switch. */
    public record Option(ToolFlag flag, Object value) {
    }

    private final String executable;
    private final List<Option> options = new ArrayList<>();

    public ToolCommand(String executable) {
        this.executable = executable;
    }

    /** Adds an option; an option given twice keeps both, as on a command line. */
    public ToolCommand add(Option option) {
        // Returns this, so adds can be chained.
        options.add(option);
        return this;
    }

    /** Adds all the given options. */
    public void addOptions(List<Option> more) {
        // The options are appended after the ones already present, keeping their order.
        options.addAll(more);
    }

    public List<Option> getOptions() {
        // This is the live list, so a change to it shows up in the command line.
        return options;
    }

    public boolean hasFlag(ToolFlag flag) {
        return getOption(flag).isPresent();
    }

    /** The first option with the given flag. */
    public Optional<Option> getOption(ToolFlag flag) {
        return options.stream().filter(o -> o.flag() == flag).findFirst();
    }

    /** The value of the first option with the given flag (a PathValue shows its path), or null. */
    public String getValue(ToolFlag flag) {
        Object value = getOption(flag).map(Option::value).orElse(null);
        // Option values are PathValue, String or null; any other type fails the cast.
        return value instanceof PathValue ? ((PathValue) value).getPath() : (String) value;
    }

    /** The command line: executable, then each option as --flag=value or --flag. */
    public List<String> toCommandLine() {
        List<String> line = new ArrayList<>();
        line.add(executable);
        for (Option o : options) {
            // The flag and its value form one argument joined by "=". A null value gives the flag
            // alone.
            line.add(o.value() == null ? o.flag().getFlag() : o.flag().getFlag() + "=" + (o.value() instanceof PathValue
                ? ((PathValue) o.value()).getPath() : o.value()));
        }
        return line;
    }

    /**
     * Starts the tool with its output and errors merged. The program's class path is passed on,
     * for tools that are Java programs.
     */
    public Process start() throws IOException {
        ProcessBuilder pb = new ProcessBuilder(toCommandLine()).redirectErrorStream(true);
        // The program's class path replaces any CLASSPATH the tool would inherit.
        pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        return pb.start();
    }

    @Override
    public String toString() {
        // Arguments are joined with spaces and without quoting, so this text is for display only.
        return String.join(" ", toCommandLine());
    }
}
