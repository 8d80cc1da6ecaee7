package t3.utils.connman.server;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server's version read from its version string.
 */
public class ServerInfo implements ServerVersionInfo {

    /**
     * One or more digit groups joined by dots, so a bare "3" matches too.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)*)");

    private final String version;

    /** A server of the given version. */
    public ServerInfo(String version) {
        this.version = version;
    }

    /** The first dotted number in the text (for example "stand-in 1.2.0" gives 1.2.0), else empty. */
    public static Optional<ServerInfo> parse(String text) {
        // Null text gives an empty result rather than throwing.
        if (text == null) {
            return Optional.empty();
        }
        Matcher m = VERSION.matcher(text);
        // find takes the leftmost match, so "v2 build 4.0" gives version 2.
        return m.find() ? Optional.of(new ServerInfo(m.group(1))) : Optional.empty();
    }

    @Override
    public String getVersion() {
        return version;
    }
}
