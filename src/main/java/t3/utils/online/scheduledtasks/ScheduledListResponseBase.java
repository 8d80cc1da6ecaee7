/*
 * Declares the scheduled-task list accessor over the raw reply map; it returns an untyped List.
 */
package t3.utils.online.scheduledtasks;

import java.util.List;
import java.util.Map;

import t3.utils.online.api.Response;

public abstract class ScheduledListResponseBase extends Response {

	public ScheduledListResponseBase(Map map) {
		super(map);
	}

	public abstract List getScheduledTasks();

}
