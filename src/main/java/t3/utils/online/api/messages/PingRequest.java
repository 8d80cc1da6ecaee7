package t3.utils.online.api.messages;

import java.util.Map;

import t3.utils.online.api.Request;
import t3.utils.online.api.Response;

/**
 * Pings the task server with a payload it echoes back, together with its status.
 */
public class PingRequest extends Request {

    final String payload;

    /** A ping carrying the given payload. */
    public PingRequest(String payload) {
        this.payload = payload;
        // The client leaves a null payload out of the body, and isValid needs a non-null payload.
        addParameter("payload", payload);
    }

    @Override
    public String getPath() {
        return "/ping";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public Response createResponse(Map map) {
        return new PingResponse(this, map);
    }
}
