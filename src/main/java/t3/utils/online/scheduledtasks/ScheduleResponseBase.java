/*
 * Common base for schedule replies, holding the raw reply map and the operation.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public abstract class ScheduleResponseBase extends Response {

	final ScheduleOperation operation;
	
	public ScheduleResponseBase(ScheduleOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}

}
