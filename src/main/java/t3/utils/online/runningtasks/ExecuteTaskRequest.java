/*
 * Builds the version 1 execute call from its operation, sending the task state as text plus a
 * timestamp, and wraps the server's reply map in an ExecuteTaskResponse.
 */
package t3.utils.online.runningtasks;

import java.time.Instant;
import java.util.Map;

import t3.utils.online.api.Response;

public class ExecuteTaskRequest extends ExecuteTaskRequestBase {
	
	final ExecuteTaskOperation operation;
	
	public ExecuteTaskRequest(ExecuteTaskOperation operation) {
		this.operation = operation;
		addParameter("taskState", ExecuteTaskOperation.stateToString(operation.state));
		// Epoch milliseconds read once, when this request object is constructed.
		addParameter("timestamp", String.valueOf(Instant.now().toEpochMilli()));
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public Response createResponse(Map response) {
		return new ExecuteTaskResponse(operation, response);
	}

}
