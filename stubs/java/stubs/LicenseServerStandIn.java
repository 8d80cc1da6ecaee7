package stubs;

import java.io.IOException;

import t3.common.lic.License;
import t3.common.lic.client.LicenseServer;

/**
 * Stand-in for the licence server: it always refuses, so the program keeps its limited licence.
 */
public class LicenseServerStandIn implements LicenseServer {

    @Override
    public License validate(License current) throws IOException {
        throw new IOException("the licence server refused the licence");
    }
}
