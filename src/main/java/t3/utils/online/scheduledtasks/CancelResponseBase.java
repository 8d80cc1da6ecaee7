/*
 * Common base for cancel replies over the raw reply map.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public abstract class CancelResponseBase extends Response {

	public CancelResponseBase(Map map) {
		super(map);
	}

}
