package t3.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.jsonview.StringEscaper;

/** Script text helpers of IntelliShell. */
public final class ScriptUtils {
    /** A shell command line such as "use test" or "show collections". */
    private static final Pattern SHELL_COMMAND = Pattern.compile("(?m)^([ \\t]*)(use|show)[ \\t]+([^\\s;()]+)[ \\t]*;?[ \\t]*(//.*)?$");

    private ScriptUtils() {
    }

    /**
     * The script with its shell commands (use db, show what) written as the calls the shell
     * offers for them (use("db"), show("what")), so that the script is plain JavaScript.
     */
    public static String normalizeScript(String script) {
        if (script == null) {
            return null;
        }
        Matcher m = SHELL_COMMAND.matcher(script);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String call = m.group(1) + m.group(2) + "(\"" + escapeName(m.group(3)) + "\");"
                    + (m.group(4) == null ? "" : " " + m.group(4));
            m.appendReplacement(sb, Matcher.quoteReplacement(call));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The name escaped for a double-quoted JavaScript string. */
    public static String escapeName(String name) {
        return StringEscaper.JAVASCRIPT.escape(name);
    }
}
