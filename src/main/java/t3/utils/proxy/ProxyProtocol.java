package t3.utils.proxy;

/**
 * The protocol of a proxy: HTTP, SOCKS, or none chosen.
 */
public enum ProxyProtocol {
    /** No protocol chosen. */
    NONE(""),
    /** An HTTP proxy. */
    HTTP("HTTP"),
    /** A SOCKS proxy. */
    SOCKS("SOCKS");

    private final String text;

    ProxyProtocol(String text) {
        this.text = text;
    }

    /** The name shown in the protocol combo. */
    public String getText() {
        return text;
    }

    /** The protocol shown as the text; NONE for any other text. */
    public static ProxyProtocol fromText(String text) {
        for (ProxyProtocol p : values()) {
            // NONE is never matched, only returned as the fallback, so null or unknown text gives
            // NONE. Case is ignored, so "socks" gives SOCKS.
            if (p != NONE && p.text.equalsIgnoreCase(text)) {
                return p;
            }
        }
        return NONE;
    }
}
