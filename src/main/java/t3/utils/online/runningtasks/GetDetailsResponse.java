/*
 * Turns the version 1 details reply into a Task object.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.Json;
import t3.utils.server3t.Task;

public class GetDetailsResponse extends GetDetailsResponseBase {

	final GetDetailsOperation operation;

	public GetDetailsResponse(GetDetailsOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}
	@Override
	public int getVersion() {
		return 1;
	}
	@Override
	public Task getTask() {
		String taskJson = getString("task");
		// With no task entry the result is null, which GetDetailsResponseBase allows.
		if(taskJson == null) {
			return null;
		}
		// The entry is JSON text, parsed to a map and handed to Task.fromMap.
		return Task.fromMap((Map)Json.parse(taskJson));
	}

}
