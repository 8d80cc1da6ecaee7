/*
 * Holds the ids of finished executions to remove and builds the version 1 request that sends them.
 */
package t3.utils.online.runningtasks;

import java.util.List;

import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class RemoveFinishedOperation extends Operation {
	
	/**
	 * Read by RemoveFinishedRequest's constructor, which serializes it.
	 */
	List executionIds;
	
	public RemoveFinishedOperation(List executionIds) {
		this.executionIds = executionIds;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		switch(version) {
		case 1: return new RemoveFinishedRequest(this);
		// Other versions throw IllegalArgumentException.
		default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
