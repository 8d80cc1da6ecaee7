/*
 * Turns the version 1 scheduled-list reply into ScheduledTask objects.
 */
package t3.utils.online.scheduledtasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.tasks.TaskState;
import t3.utils.Json;
import t3.utils.server3t.ScheduledTask;

public class ScheduledListResponse extends ScheduledListResponseBase {
	
	final ScheduledListOperation operation;

	public ScheduledListResponse(ScheduledListOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public List getScheduledTasks() {
		// The entry is JSON text for an array of maps.
		List<Map> scheduledTasks = (List<Map>)Json.parse(getString("scheduledTasks"));
		ArrayList<ScheduledTask> result = new ArrayList<>();
		// For each map, the taskState text becomes a TaskState through stateFromString, and the
		// scheduledBy text goes into the ScheduledTask beside it; the list keeps the array's
		// order.
		scheduledTasks.forEach(t -> result.add(
		new ScheduledTask(ScheduledListOperation.stateFromString(TaskState.class, (String)t.get("taskState")), 
				(String)t.get("scheduledBy"))));
		return result;
	}
}
