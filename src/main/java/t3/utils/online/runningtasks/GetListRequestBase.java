/*
 * Supplies the server path that every list request uses.
 */
package t3.utils.online.runningtasks;

import t3.utils.online.api.Request;

public abstract class GetListRequestBase extends Request {

	@Override
	public String getPath() {
		return "/runningTasks/getList";
	}

}
