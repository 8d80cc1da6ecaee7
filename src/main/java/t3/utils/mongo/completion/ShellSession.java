package t3.utils.mongo.completion;

import java.util.Map;

public interface ShellSession {
	
	public ShellOutput getDatabase(String databaseName);

	public ShellOutput getCollection(String collectionName, boolean cacheOnly);

	public ShellStatus getConnection();

	public void refresh();
	
	public Map getSettings();
}
