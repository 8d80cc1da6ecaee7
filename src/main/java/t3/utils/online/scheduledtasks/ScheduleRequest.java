/*
 * Version 1 schedule call: sends the task state as text and wraps the reply map in a
 * ScheduleResponse.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public class ScheduleRequest extends ScheduleRequestBase {
	
	final ScheduleOperation operation;

	public ScheduleRequest(ScheduleOperation operation) {
		// The base class stores its own reference to the same operation.
		super(operation);
		this.operation = operation;
		addParameter("taskState", ScheduleOperation.stateToString(operation.state));
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map map) {
		return new ScheduleResponse(operation, map);
	}

}
