package t3.utils.jsonview;

import org.apache.commons.lang3.StringEscapeUtils;

/** Escapes text for use inside a string literal of a language. */
@SuppressWarnings("deprecation")
public enum StringEscaper {
    /** A JavaScript string literal (either quote). */
    JAVASCRIPT;

    /**
     * Both quote kinds are escaped, so the result fits inside either quoting style.
     */
    public String escape(String text) {
        return StringEscapeUtils.escapeEcmaScript(text);
    }
}
