/*
 * Version 1 reply to an execute call, keeping the operation that produced it.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

public class ExecuteTaskResponse extends ExecuteTaskResponseBase {

	final ExecuteTaskOperation operation;

	public ExecuteTaskResponse(ExecuteTaskOperation executeTaskOperation, Map response) {
		super(response);
		this.operation = executeTaskOperation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getExecutionId() {
		// Read from the reply map's "executionId" entry.
		return getString("executionId");
	}

}
