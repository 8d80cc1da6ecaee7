/*
 * Supplies the server path that every remove request uses.
 */
package t3.utils.online.runningtasks;

import t3.utils.online.api.Request;

public abstract class RemoveFinishedRequestBase extends Request {

	@Override
	public String getPath() {
		return "/runningTasks/removeFinished";
	}

}
