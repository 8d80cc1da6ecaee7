/*
 * Version 1 list call; it adds no parameters and builds a GetListResponse from the reply map.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public class GetListRequest extends GetListRequestBase {

	final GetListOperation operation;

	public GetListRequest(GetListOperation operation) {
		// Kept only to pass on to the response.
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new GetListResponse(operation, map);
	}

}
