/*
 * Version 1 cancel call: sends the task id and wraps the reply map in a CancelResponse.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public class CancelRequest extends CancelRequestBase {
	
	final CancelOperation operation;

	public CancelRequest(CancelOperation operation) {
		this.operation = operation;
		// Parameter name taskId, with the value given to the operation's constructor.
		addParameter("taskId", operation.taskId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new CancelResponse(operation, map);
	}

}
