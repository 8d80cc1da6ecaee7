/*
 * Supplies the server path that every scheduled-list request uses.
 */
package t3.utils.online.scheduledtasks;

import t3.utils.online.api.Request;

public abstract class ScheduledListRequestBase extends Request {

	@Override
	public String getPath() {
		return "/scheduledTasks/list";
	}

}
