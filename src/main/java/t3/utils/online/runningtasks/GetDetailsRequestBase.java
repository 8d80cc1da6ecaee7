/*
 * Supplies the server path that every details request uses.
 */
package t3.utils.online.runningtasks;

import t3.utils.online.api.Request;

public abstract class GetDetailsRequestBase extends Request {

	@Override
	public String getPath() {
		return "/runningTasks/getDetails";
	}

}
