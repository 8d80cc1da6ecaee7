/*
 * Runs shell commands, reports status, stops the session and exposes its environment map.
 */
package t3.utils.mongo.completion;

import java.util.Map;

public interface ShellSession {
	
	public ShellOutput execute(String command);

	public ShellOutput execute(String command, boolean needReturn);

	public ShellStatus getStatus();

	public void stop();
	
	public Map getEnvironment();
}
