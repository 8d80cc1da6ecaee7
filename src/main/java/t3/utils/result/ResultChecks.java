package t3.utils.result;

import org.bson.Document;

/** Checks of command replies. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** True when the reply says ok: 1. */
    public static boolean isOk(Document reply) {
        Object ok = reply == null ? null : reply.get("ok");
        // Any numeric type passes, so 1, 1L and 1.0 all count as ok; a missing ok or boolean true
        // does not.
        return ok instanceof Number && ((Number) ok).doubleValue() == 1.0;
    }
}
