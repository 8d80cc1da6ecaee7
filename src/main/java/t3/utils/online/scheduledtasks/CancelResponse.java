/*
 * Version 1 reply to a cancel call; it reads nothing beyond the base reply map.
 */
package t3.utils.online.scheduledtasks;

import java.util.Map;

public class CancelResponse extends CancelResponseBase {

	final CancelOperation operation;

	public CancelResponse(CancelOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
