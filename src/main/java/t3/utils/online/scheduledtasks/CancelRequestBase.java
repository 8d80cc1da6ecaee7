/*
 * Supplies the server path that every cancel request uses.
 */
package t3.utils.online.scheduledtasks;

import t3.utils.online.api.Request;

public abstract class CancelRequestBase extends Request {

	@Override
	public String getPath() {
		return "/scheduledTasks/cancel";
	}

}
