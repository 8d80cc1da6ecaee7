package utils.jsonimport;

import java.nio.file.Path;

import t3.utils.connman.ConnectionHandle;
import t3.utils.export.FileImportSource;
import t3.utils.export.ImportOptions;
import t3.utils.export.ImportSource;
import t3.utils.export.ImportSources;
import t3.utils.transfer.jsonimport.dump.CollectionWriter;
import t3.utils.resultset.JsonDocumentSource;
import t3.utils.transfer.jsonimport.task.DocumentImportTask;

/**
 * Builds import tasks that parse JSON documents from a source and write them into one collection.
 * The overloads differ only in how the source and the connection are given.
 */
public class ImportFactory
{
	/**
	 * 
	 * @param jsonFile JSON file to import.
	 * @param connection
	 * @param databaseName
	 * @param collectionName
	 * @param options Import options.
	 * @return
	 */
	public static DocumentImportTask create(String jsonFile,
						   t3.utils.connman.Connection connection,
						   String databaseName,
						   String collectionName,
						   ImportOptions options)
	{
		// A plain file name is wrapped in a FileImportSource.
		return new DocumentImportTask(new JsonDocumentSource(new FileImportSource(jsonFile)),
										  new CollectionWriter(connection,
													   databaseName,
														 collectionName,
														 options));
	}
	
	public static DocumentImportTask create(final Path jsonFile,
						   t3.utils.connman.Connection connection,
						   String databaseName,
						   String collectionName,
						   ImportOptions options)
	{
		// A Path is turned into a source through ImportSources.fromPath.
		return new DocumentImportTask(new JsonDocumentSource(ImportSources.fromPath(jsonFile)),
										  new CollectionWriter(connection,
													   databaseName,
														 collectionName,
														 options));
	}
	
	/**
	 * Create a new json document importer.
	 * @param jsonFile JSON formated source file.
	 * @param connection
	 * @param databaseName
	 * @param collectionName
	 * @param options Import options.
	 * @return
	 */
	public static DocumentImportTask create(
			ImportSource jsonFile,
			final t3.utils.connman.Connection connection,
			final String databaseName,
			final String collectionName,
			ImportOptions options)
	{
		return new DocumentImportTask(new JsonDocumentSource(jsonFile),
										  new CollectionWriter(connection,
													   databaseName, 
														 collectionName, 
														 options));
	}
	
	/**
	 * 
	 * @param jsonFile JSON formated source file.
	 * @param handle
	 * @param databaseName
	 * @param collectionName
	 * @param options Import options.
	 * @return
	 */
	public static DocumentImportTask create(ImportSource jsonFile,
											 ConnectionHandle handle,
											 String databaseName, 
											 String collectionName, 
											 ImportOptions options)
	{
		// This overload takes a ConnectionHandle rather than a connection, and hands the
		// handle to the writer.
		return new DocumentImportTask(new JsonDocumentSource(jsonFile),
										  new CollectionWriter(handle, 
													   databaseName, 
														 collectionName, 
														 options));
	}
}
