package t3.utils;

/**
 * The addresses the program links to: web pages and mail addresses. A constant's text is its
 * address; {@link #withSource(String)} builds a web link tagged with where it was clicked.
 */
public enum Links {

    /** The vendor's web site. */
    WEBSITE("https://vendor.example"),
    /** The sales team's mail address. */
    SALES_EMAIL("sales@vendor.example"),
    /** The IntelliShell help page. */
    INTELLISHELL_HELP("https://vendor.example/knowledge-base/intellishell"),
    /** The licence renewal page. */
    renewLicenseUrl("https://vendor.example/renew"),
    /** The licence renewal page as shown to the user. */
    renewLicenseText("vendor.example/renew"),
    /** The support team's mail address. */
    supportEmail("support@vendor.example");

    /** A web link being built: base address, page and source tag. */
    public static final class Link {
        private final String base;
        private final String source;
        /**
         * Empty until withPage is called, so a link without a page is the base followed directly
         * by the query.
         */
        private String page = "";

        Link(String base, String source) {
            this.base = base;
            this.source = source;
        }

        /** Points the link at a page under the base address. */
        public Link withPage(String page) {
            // The slash is added here, so page should not start with one. Another call replaces
            // the page, and the same mutable Link is returned.
            this.page = "/" + page;
            return this;
        }

        /** The address of the link. */
        public String getUrl() {
            // The parts are joined as given: base B, page "/p" and source "menu" give
            // "B/p?utm_source=menu".
            return base + page + "?utm_source=" + source;
        }

        /** The link as an anchor with the given text, for an SWT Link widget. */
        public String toAnchor(String text) {
            // The URL and the text are inserted as they are.
            return "<a href=\"" + getUrl() + "\">" + text + "</a>";
        }
    }

    private final String value;

    Links(String value) {
        this.value = value;
    }

    /** The address (URL or mail address). */
    public String getValue() {
        return value;
    }

    /** Same as {@link #getValue()}. */
    public String getUrl() {
        return value;
    }

    /** A web link to this address tagged with the place it was clicked from. */
    public Link withSource(String source) {
        // Each call returns a new Link, even for the mail address constants.
        return new Link(value, source);
    }

    @Override
    public String toString() {
        // toString gives the address, so a constant can be concatenated straight into a message.
        return value;
    }
}
