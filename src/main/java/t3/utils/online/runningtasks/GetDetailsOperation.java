/*
 * Holds one execution id and turns it into a version 1 request for that running task's details.
 */
package t3.utils.online.runningtasks;

import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class GetDetailsOperation extends Operation {

	/**
	 * Read by GetDetailsRequest, which sends it as a parameter.
	 */
	final String executionId;
	
	public GetDetailsOperation(String executionId) {
		super();
		this.executionId = executionId;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		switch(version) {
		case 1: return new GetDetailsRequest(this);
		// Other versions throw IllegalArgumentException.
		default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
