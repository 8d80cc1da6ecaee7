/*
 * Declares the details accessor and marks it nullable, so callers must handle a reply with no
 * task.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import javax.annotation.Nullable;

import t3.utils.online.api.Response;
import t3.utils.server3t.Task;

public abstract class GetDetailsResponseBase extends Response {

	public GetDetailsResponseBase(Map map) {
		super(map);
	}

	@Nullable
	public abstract Task getTask();
}
