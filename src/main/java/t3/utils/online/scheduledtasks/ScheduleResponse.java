/*
 * Version 1 reply to a schedule call; it passes its operation to the base as well.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

public class ScheduleResponse extends ScheduleResponseBase {
	
	final ScheduleOperation operation;

	public ScheduleResponse(ScheduleOperation operation, Map map) {
		super(operation, map);
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
