package t3.common.lic.client;

import org.pmw.tinylog.Logger;

import stubs.LicenseServerStandIn;
import t3.common.lic.License;
import t3.common.lic.LimitedLicense;

/**
 * Holds the program's licence and refreshes it from the licence server (here the licence-server
 * stand-in, which refuses: the limited licence stays).
 */
public final class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager(new LicenseServerStandIn());

    private final LicenseServer server;
    /**
     * Volatile so that a licence set by refresh() on one thread is seen by getLicense() on others;
     * it starts limited.
     */
    private volatile License license = new LimitedLicense();

    LicenseManager(LicenseServer server) {
        this.server = server;
    }

    /** The program's licence manager. */
    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** The current licence. */
    public License getLicense() {
        return license;
    }

    /** Asks the licence server for the licence; a refusal keeps the current one. */
    public void refresh() {
        try {
            // Assigned only when validate returns; any exception keeps the previous licence.
            license = server.validate(license);
        } catch (Exception e) {
            Logger.warn("Licence refresh refused: {}", e.getMessage());
        }
    }
}
