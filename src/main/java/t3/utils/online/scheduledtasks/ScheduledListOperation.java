/*
 * Takes no input and builds the version 1 request that lists scheduled tasks.
 */
package t3.utils.online.scheduledtasks;

import t3.utils.online.api.Operation;
import t3.utils.online.api.Request;

public class ScheduledListOperation extends Operation {

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public Request createRequest(int version) {
		switch(version) {
		case 1: return new ScheduledListRequest(this);
		// Only version 1 is known; any other throws IllegalArgumentException.
		default: throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}

}
