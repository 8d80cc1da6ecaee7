/*
 * Wraps a task state for the running-tasks execute call and builds an ExecuteTaskRequest for
 * version 1, the only version accepted here.
 */
package t3.utils.online.runningtasks;

import t3.tasks.TaskState;
import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class ExecuteTaskOperation extends Operation {
	
	final TaskState state;
	
	public ExecuteTaskOperation(TaskState state) {
		this.state = state;
	}
	
	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		// Any other version, such as 0 or 2, throws IllegalArgumentException with that number in
		// its message.
		switch(version) {
			case 1: return new ExecuteTaskRequest(this);
			default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
