/*
 * Supplies the server path that every execute request uses.
 */
package t3.utils.online.runningtasks;

import t3.utils.online.api.Request;

public abstract class ExecuteTaskRequestBase extends Request {

	@Override
	public String getPath() {
		return "/runningTasks/execute";
	}

}
