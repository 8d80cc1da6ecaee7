package t3.utils;

import java.time.Duration;

/**
 * Text formatting helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Formats a duration as "m:ss" (or "h:mm:ss"); with millis, a final duration shows its
     * milliseconds too, e.g. "0:03.250".
     */
    public static String formatDuration(Duration duration, boolean millis) {
        long seconds = duration.getSeconds();
        // Hours appear only from 3600 seconds on: 65 s gives "1:05" and 3725 s gives "1:02:05".
        String text = seconds >= 3600
                ? String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
        // toMillisPart is the part below one second: 3250 ms gives "0:03.250".
        return millis ? text + String.format(".%03d", duration.toMillisPart()) : text;
    }

    /** Formats a byte count, e.g. "512 B", "1.5 KB", "2.0 MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Log base 1024 picks the unit: 1536 gives 1, so the result is "1.5 KB". The default
        // locale is used, so the decimal separator may be a comma.
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /** The word with an "s" unless count is 1, e.g. plural(" document", 2) is " documents". */
    public static String plural(String word, long count) {
        // Every count but 1, including 0, gives the plural.
        return count == 1 ? word : word + "s";
    }

    /** Same as {@link #plural(String, long)}. */
    public static String pluralOf(String word, long count) {
        return plural(word, count);
    }

    /** Same as {@link #plural(String, long)}. */
    public static String pluralize(String word, long count) {
        return plural(word, count);
    }

    /** True when the text is null, empty or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    /** The lines joined with line breaks. */
    public static String joinLines(java.util.List<String> lines) {
        return String.join("\n", lines);
    }

    /** The text without trailing white space. */
    public static String trimRight(String text) {
        return text.stripTrailing();
    }

    /** A byte count in binary units with one decimal, for example "1.5 MB" ("512 B" below 1 KB). */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The highest set bit divided by 10 picks the unit: 1536 has bit 10 set, so unit 1 and
        // "1.5 KB".
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
        return String.format(java.util.Locale.ROOT, "%.1f %sB", bytes / (double) (1L << (unit * 10)), " KMGTPE".charAt(unit));
    }

    /** The text cut to at most max characters, ending in "\u2026" when cut. */
    public static String truncate(String text, int max) {
        // max must be at least 1. truncate("abcdef", 4) gives "abc…", which is 4 characters in
        // all.
        return text.length() <= max ? text : text.substring(0, max - 1) + "\u2026";
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The text cut to at most max characters, ending in "..." when cut and ellipsis is set. */
    public static String abbreviate(int max, boolean ellipsis, String text) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // With the ellipsis the result is max characters long, or 3 when max is below 3:
        // abbreviate(5, true, "abcdefgh") gives "ab...".
        return ellipsis ? text.substring(0, Math.max(0, max - 3)) + "..." : text.substring(0, max);
    }

    /** The number of lines of the text (0 for empty). */
    public static int countLines(String text) {
        // The -1 limit keeps trailing empty strings, so "a\nb\n" counts 3: a final line break adds
        // a line.
        return isEmpty(text) ? 0 : text.split("\r?\n", -1).length;
    }

    /** The text with \r\n and \r line breaks turned into \n. */
    public static String normalizeLineEndings(String text) {
        // \r\n is replaced first so that it becomes one \n rather than two.
        return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** Writes the text to the file as UTF-8. */
    public static void writeText(String file, String text) throws java.io.IOException {
        // Files.writeString writes UTF-8 and replaces an existing file.
        java.nio.file.Files.writeString(java.nio.file.Path.of(file), text);
    }

    /** A collection name as shown in a status line ("" for none). */
    public static String formatCollectionName(String name) {
        return isEmpty(name) ? "" : "Collection: " + name;
    }
}
