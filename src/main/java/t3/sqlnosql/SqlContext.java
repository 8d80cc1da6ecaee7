package t3.sqlnosql;

import java.time.ZoneId;

/**
 * How SQL values are read as document values: the time zone of timestamps without a zone.
 */
public class SqlContext {

    /**
     * Zone used to turn zoneless SQL timestamps and dates into instants.
     */
    private final ZoneId zone;

    public SqlContext(ZoneId zone) {
        this.zone = zone;
    }

    public ZoneId getZone() {
        return zone;
    }
}
