package t3.utils.online.api.messages;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.Json;
import t3.utils.online.api.Response;
import t3.utils.server3t.Server3TStatus;
import t3.utils.server3t.UsageRecord;

/**
 * The answer to a ping: the echoed payload and the server's version, quota and usage.
 */
public class PingResponse extends Response {

    final PingRequest request;

    /** The response to the given ping. */
    public PingResponse(PingRequest request, Map map) {
        super(map);
        this.request = request;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /** True if the server echoed the payload that was sent. */
    public boolean isValid() {
        // Compares from the sent payload's side, so an answer without a payload gives false.
        return request.payload.equals(getString("payload"));
    }

    /** The server's status read from the answer. */
    public Server3TStatus getStatus() {
        String usage = getString("usage");
        // usage is nested JSON text holding a list of objects. An absent usage gives no records.
        List<Map> records = usage == null ? List.of() : (List<Map>) Json.parse(usage);
        // quotaBytes and totalBytes must be present and numeric or parseLong throws. Each record's
        // totalBytes must be a Number.
        return new Server3TStatus(getString("serverVersion"),
                Long.parseLong(getString("quotaBytes")), Long.parseLong(getString("totalBytes")),
                records.stream().map(r -> new UsageRecord((String) r.get("host"), (String) r.get("server"),
                        ((Number) r.get("totalBytes")).longValue())).collect(Collectors.toList()));
    }
}
