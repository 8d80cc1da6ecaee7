/*
 * Holds the id of one scheduled task and builds the version 1 request that cancels it.
 */
package t3.utils.online.scheduledtasks;

import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class CancelOperation extends Operation {
	
	/**
	 * Read by CancelRequest, which sends it as a parameter.
	 */
	final String taskId;
	
	public CancelOperation(String taskId) {
		super();
		this.taskId = taskId;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		switch(version) {
		case 1: return new CancelRequest(this);
		// Other versions throw IllegalArgumentException.
		default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
