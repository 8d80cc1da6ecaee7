/*
 * Supplies the schedule path and keeps the operation that every schedule request is built from.
 */
package t3.utils.online.scheduledtasks;

import t3.utils.online.api.Request;

public abstract class ScheduleRequestBase extends Request {
	
	/**
	 * Set once by the constructor; subclasses receive it through super.
	 */
	final ScheduleOperation operation;

	public ScheduleRequestBase(ScheduleOperation operation) {
		this.operation = operation;
	}

	@Override
	public String getPath() {
		return "/scheduledTasks/schedule";
	}

}
