/*
 * Version 1 details call: sends the operation's execution id and builds a GetDetailsResponse from
 * the reply map.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public class GetDetailsRequest extends GetDetailsRequestBase {
	
	final GetDetailsOperation operation;

	public GetDetailsRequest(GetDetailsOperation getDetailsOperation) {
		operation = getDetailsOperation;
		// Sent under the name executionId, with the value given to the operation's constructor.
		addParameter("executionId", operation.executionId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new GetDetailsResponse(operation, map);
	}

}
