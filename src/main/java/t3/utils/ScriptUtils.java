package t3.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the scripts IntelliShell sends to the mongo shell.
 */
public final class ScriptUtils {
    /** A line holding only a shell command such as "use test" or "show log global". */
    private static final Pattern SHELL_COMMAND = Pattern.compile(
            "(?m)^([ \\t]*)(use|show)[ \\t]+([\\w$.\\-]+)(?:[ \\t]+([\\w$.\\-]+))?[ \\t]*;?[ \\t]*(?=\\r?$)");

    private ScriptUtils() {
    }

    /**
     * Rewrites the shell's command lines ({@code use db}, {@code show what [arg]}), which are not
     * JavaScript, into the equivalent shell function calls ({@code use("db")}), so that the script
     * passes the syntax check and runs the same; everything else is left as it is.
     */
    public static String normalizeScript(String script) {
        if (script == null) {
            return null;
        }
        // Only a line holding nothing but the command matches. A use or show inside a longer
        // statement is left as it is, and lines ending in \r\n also match.
        Matcher matcher = SHELL_COMMAND.matcher(script);
        StringBuilder normalized = new StringBuilder();
        while (matcher.find()) {
            // "show log global" becomes show("log", "global"). "  use test;" becomes "
            // use("test")": the indentation is kept and the semicolon is dropped.
            String arguments = quote(matcher.group(3)) + (matcher.group(4) == null ? "" : ", " + quote(matcher.group(4)));
            // quoteReplacement is needed because names such as "$users" would otherwise be read as
            // group references.
            matcher.appendReplacement(normalized,
                    Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + "(" + arguments + ")"));
        }
        matcher.appendTail(normalized);
        return normalized.toString();
    }

    /** Escapes a database or collection name for use inside a double-quoted JavaScript string. */
    public static String escapeName(String name) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again.
        return name.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String quote(String word) {
        return "\"" + escapeName(word) + "\"";
    }
}
