/*
 * Version 1 reply to a remove call; it reads nothing beyond the base reply map.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

public class RemoveFinishedResponse extends RemoveFinishedResponseBase {

	final RemoveFinishedOperation operation;

	public RemoveFinishedResponse(RemoveFinishedOperation operation, Map map) {
		super(map);
		this.operation = operation;
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
