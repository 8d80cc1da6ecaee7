/*
 * Version 1 reply that lists running tasks.
 */
package t3.utils.online.runningtasks;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.Json;
import t3.utils.server3t.Task;

public class GetListResponse extends GetListResponseBase {

	final GetListOperation operation;
	
	public GetListResponse(GetListOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public List getTasks() {
		// The tasks entry is JSON text for an array; each element map becomes a Task via
		// Task.fromMap, and the result keeps the array's order.
		return ((List<Map>)Json.parse(getString("tasks"))).stream()
			.map(t -> Task.fromMap(t)).collect(Collectors.toList());
	}

}
