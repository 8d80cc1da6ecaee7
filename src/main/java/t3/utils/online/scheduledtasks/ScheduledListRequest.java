/*
 * Version 1 call that lists scheduled tasks: it adds no parameters and wraps the reply map in a
 * ScheduledListResponse.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public class ScheduledListRequest extends ScheduledListRequestBase {

	final ScheduledListOperation operation;

	public ScheduledListRequest (ScheduledListOperation operation){
		// Kept only to pass on to the response.
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new ScheduledListResponse(operation, map);
	}

}
