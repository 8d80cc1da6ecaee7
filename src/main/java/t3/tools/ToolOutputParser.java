package t3.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.docsview.Severity;

/**
 * Reads one output line of mongodump or mongorestore ("timestamp TAB message") and tells the
 * handler what it means. Users and roles are reported as the collection "$users" of their
 * database.
 */
public final class ToolOutputParser {

    /** The collection name under which a database's users and roles are reported. */
    public static final String USERS = "$users";

    /**
     * A namespace "db.collection". The database part stops at the first dot, so later dots stay
     * with the collection: "shop.orders.v2" gives "shop" and "orders.v2".
     */
    private static final String NS = "([^.\\s]+)\\.(\\S+)";
    /**
     * Removes a leading timestamp and its tab. A line without one passes through unchanged.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("^\\d{4}-\\d\\d-\\d\\dT[^\\t]*\\t");
    private static final Pattern COLLECTION_MESSAGE = Pattern.compile(
        "^(?:writing|restoring|reading metadata for) " + NS + " (?:to|from) .*$");
    /**
     * A progress bar line such as "[##....] db.col 1.5MB/10.0MB". The "/total" part may be
     * missing.
     */
    private static final Pattern PROGRESS = Pattern.compile(
        "^\\[[#.]*\\]\\s+" + NS + "\\s+([\\d.]+[KMGT]?B?)(?:/([\\d.]+[KMGT]?B?))?.*$");
    private static final Pattern DONE = Pattern.compile(
        "^(?:done dumping|finished restoring) " + NS + " \\((\\d+) documents?.*\\)$");
    private static final Pattern USERS_LINE = Pattern.compile("^dumping users and roles for (\\S+)$");
    private static final Pattern SUMMARY = Pattern.compile("^\\d+ document\\(s\\) restored successfully.*$");

    private ToolOutputParser() {
    }

    /** Parses one output line and calls the matching handler method. */
    public static void parse(String line, ToolOutputHandler handler) {
        String msg = TIMESTAMP.matcher(line).replaceFirst("").trim();
        Matcher m;
        // The "Failed: " prefix is removed before the message reaches onError.
        if (msg.startsWith("Failed: ")) {
            handler.onError(msg.substring("Failed: ".length()));
        } else if ((m = DONE.matcher(msg)).matches()) {
            handler.onCollectionDone(m.group(1), m.group(2), msg, Long.parseLong(m.group(3)));
        } else if ((m = PROGRESS.matcher(msg)).matches()) {
            // Without a "/total" part the total is reported as 0, meaning unknown.
            handler.onProgress(m.group(1), m.group(2), parseSize(m.group(3)),
                m.group(4) == null ? 0 : parseSize(m.group(4)));
        } else if ((m = COLLECTION_MESSAGE.matcher(msg)).matches()) {
            handler.onCollectionMessage(m.group(1), m.group(2), msg, Severity.NORMAL);
        } else if ((m = USERS_LINE.matcher(msg)).matches()) {
            // These lines carry no count, so the pseudo-collection "$users" is finished with 0
            // documents.
            handler.onCollectionDone(m.group(1), USERS, msg, 0);
        } else if (SUMMARY.matcher(msg).matches()) {
            handler.onMessage(msg, Severity.NORMAL);
        } else if (!msg.isEmpty()) {
            handler.onLog(msg, Severity.NORMAL);
        }
    }

    /** A count or a size such as "3", "512B", "1.5KB" or "2.0MB", as a number (of bytes). */
    static long parseSize(String text) {
        // The unit is everything but digits and dots: "1.5KB" gives "KB" and 1.5, and "3" gives ""
        // and 3.
        String unit = text.replaceAll("[\\d.]", "");
        double value = Double.parseDouble(text.substring(0, text.length() - unit.length()));
        // A bare "B" is not in "KMGT", so indexOf gives -1 and the power is 0. "1.5KB" gives 1.5 ×
        // 1024 = 1536, and "2.0MB" gives 2097152.
        int power = "KMGT".indexOf(unit.isEmpty() ? ' ' : unit.charAt(0)) + 1;
        return Math.round(value * Math.pow(1024, power));
    }
}
