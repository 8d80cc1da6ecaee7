/*
 * Wraps a task state for the scheduled-tasks schedule call and builds a ScheduleRequest for
 * version 1.
 */
package t3.utils.online.scheduledtasks;

import t3.tasks.TaskState;
import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class ScheduleOperation extends Operation {

	/**
	 * Read by ScheduleRequest, which converts it to text with stateToString.
	 */
	final TaskState state;
	
	public ScheduleOperation(TaskState state) {
		super();
		this.state = state;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		switch(version) {
			case 1: return new ScheduleRequest(this);
			// Other versions throw IllegalArgumentException.
			default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
