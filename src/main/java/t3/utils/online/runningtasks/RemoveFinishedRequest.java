/*
 * Version 1 remove call; the reply map is wrapped in a RemoveFinishedResponse.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.Json;
import t3.utils.online.api.Response;

public class RemoveFinishedRequest extends RemoveFinishedRequestBase {

	final RemoveFinishedOperation operation;

	public RemoveFinishedRequest(RemoveFinishedOperation operation) {
		this.operation = operation;
		// The whole list goes as one parameter holding its JSON form, so two ids become one array
		// text.
		addParameter("executionIds", Json.serialize(operation.executionIds));
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new RemoveFinishedResponse(operation, map);
	}

}
