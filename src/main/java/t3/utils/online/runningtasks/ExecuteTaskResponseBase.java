/*
 * Declares the one accessor every execute reply must provide, the execution id, on top of the raw
 * reply map.
 */
package t3.utils.online.runningtasks;

import java.util.Map;

import t3.utils.online.api.Response;

public abstract class ExecuteTaskResponseBase extends Response {

	public ExecuteTaskResponseBase(Map response) {
		super(response);
	}
	
	/**
	 * @return the executionId.
	 */
	public abstract String getExecutionId();

}
