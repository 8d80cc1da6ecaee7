/*
 * Common base for remove replies, adding nothing to the raw reply map.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public abstract class RemoveFinishedResponseBase extends Response {

	public RemoveFinishedResponseBase(Map map) {
		super(map);
	}

}
