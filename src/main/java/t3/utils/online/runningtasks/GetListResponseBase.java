/*
 * Declares the task-list accessor over the raw reply map; it returns an untyped List.
 */
package t3.utils.online.runningtasks;

import java.util.List;
import java.util.Map;

import t3.utils.online.api.Response;

public abstract class GetListResponseBase extends Response {

	public GetListResponseBase(Map map) {
		super(map);
	}

	public abstract List getTasks();

}
