package t3.common.lic.client;

import java.io.IOException;

import t3.common.lic.License;

/**
 * The licence server: validates the current licence and answers the licence to use.
 */
public interface LicenseServer {

    /** The licence the server grants in place of the current one. */
    License validate(License current) throws IOException;
}
