/*
 * Prepares and launches a BSON dump through an external tool, building a tree of progress
 * operations that mirrors the output layout. export builds the tool command, then on a daemon
 * thread looks up collection names over a connection, and leaves it to the UI thread to create the
 * operations and start the dump. DumpOutputParser then routes tool output to operations by keys
 * built with its own key methods, so both sides match. The DocumentSink methods do nothing, and
 * deleteQueryFile removes a temporary query file once the dump finishes or preparation fails.
 */
package utils.jsonimport.dump;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.docsview.Severity;
import t3.dataman.listeners.AppController;
import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.PathValue;
import t3.utils.DaemonThread;
import t3.utils.background.Operation;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionHandle;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.formatoptions.DumpOptions;
import t3.utils.transfer.jsonimport.DumpOutputParser;
import t3.utils.swt.DialogSizes;

/**
 * Exports to BSON dump files.
 */
public class BsonExporter implements DocumentSink {

	/**
	 * Supplies the tool command for the connection and the setting that excludes the local
	 * database from full dumps.
	 */
	private final ToolContext context;

	/**
	 * Decides archive versus folder output, gzip, the dump mode (all databases, one database or
	 * one collection) and the paths.
	 */
	private final DumpOptions exportOptions;

	private final ConnectionSettings connectionSource;

	public BsonExporter(ToolContext context,
						ConnectionSettings cs,
						DumpOptions options) {

		this.context = context;
		this.exportOptions = options;
		this.connectionSource = cs;
	}

	/** Create the operation which dumps a single collection below the given parent. */
	private Operation createCollectionSink(Operation parent, String col, String folderPath) {
		Operation operation = AppController.getInstance().getOperations().createSubTask(parent,
																														 null,
																														 null,
																														 null,
																														 col,
																														 Operation.FLAG_DEFAULT_LINE,
																														 new String[0]);

		// For example, folder out, collection users and GZIP set give out/users.bson.gz as the
		// reveal path; with an archive the archive path is used as is.
		try {
			/*
			 * Archives are written to the archive path itself, otherwise
			 * each collection gets its own .bson file.
			 */
			operation.addRevealMenuItem(Paths.get(
				this.exportOptions.isArchive() ? folderPath
				: folderPath + File.separator + col + ".bson"
							+ (this.exportOptions.getOption(ToolFlag.GZIP).isPresent() ? ".gz" : "")));
		} catch (InvalidPathException e) {
			// An invalid path only fails this collection's operation; the operation is still
			// returned and becomes a sink.
			Logger.error(e);
			operation.asyncExecOnUiThread(() -> operation.error("",
																													new Exception(
																																	"Collection or database name contains reserved OS characters.")));
		} catch (Exception e) {
			// Any other failure to add the reveal item is only logged.
			Logger.error(e);
		}

		return operation;
	}

	/**
	 * Create the operation for a database and one operation per collection,
	 * plus one for users and roles if requested.
	 */
	private Map createDatabaseSinks(Operation parent,
						String db,
						List cols,
						boolean usersAndRoles,
						String folderPath) {

		Map sinks = new HashMap();

		// The database operation is the parent of each collection operation and of the users
		// operation, but it is not put in the returned map, so tool output reaches only its
		// children.
		Operation dbsink = AppController.getInstance().getOperations().createSubTask(parent,
																											 null,
																											 null,
																											 null,
																											 db,
																											 Operation.FLAG_QUIET | Operation.FLAG_PROGRESS_PER_CHILD,
																											 new String[0]);

		// Set up the destination
		final String dbPath =
							this.exportOptions.isArchive() ? folderPath : folderPath + File.separator + db;

		// With an archive, every database shares the single archive path; otherwise folder out and
		// database shop give out/shop.
		dbsink.addRevealMenuItem(Paths.get(dbPath));

		for (Iterator ii = cols.iterator(); ii
										.hasNext();) {
			String col = (String) ii
						.next();
			// Keys come from DumpOutputParser.operationKey, so the parser can find the operation
			// for each collection it reports on.
			sinks.put(DumpOutputParser.operationKey(db, col),
							createCollectionSink(dbsink, col, dbPath));
		}

		if (usersAndRoles) {
			String users = DumpOutputParser.usersKey(db);

			Operation opsink = AppController.getInstance().getOperations().createSubTask(dbsink,
																												 null,
																												 null,
																												 null,
																												 users,
																												 Operation.FLAG_DEFAULT_LINE,
																												 new String[0]);

			opsink.setLabel("User & Roles");
			opsink.logLine("In progress...", 0, Severity.NORMAL);
			sinks.put(users, opsink);
		}

		return sinks;
	}

	/**
	 * Create an output folder, then sub-folders for each
	 * database. Further down, collection files are created.
	 *
	 * @param parent      The root of all collections.
	 * @param collections Database names mapped to collection name list.
	 * @param oplog       Whether to additionally add an operation for the oplog.
	 * @param folderPath  The output destination.
	 * @return A map of operation keys to the corresponding operations.
	 */
	private Map createAllDatabaseSinks(
						Operation parent,
						Map collections,
						boolean oplog,
						String folderPath) {

		// Overall destination
		parent.addRevealMenuItem(Paths.get(folderPath));

		Map sinks = new HashMap();

		// Create destinations
		for (Map.Entry kv : (Set<Map.Entry>) collections.entrySet()) {
			String db = (String) kv.getKey();

			// A database named exactly local is skipped only when the setting is true; its
			// collections were still listed beforehand.
			if (((Boolean) this.context
							.getSetting("isLocalExcludedFromFullExport",
												 Boolean.class) == true) && db.equals("local"))
				continue; // skip if "Exclude local databases from full database export" is enabled

			// no users and roles in full dumps
			sinks.putAll(createDatabaseSinks(parent,
																		db,
																		(List) kv.getValue(),
																		false,
																		folderPath));
		}

		// The oplog operation is a direct child of the parent, keyed by oplogKey, and set up like
		// the users operation.
		if (oplog) {
			Operation opsink = AppController.getInstance().getOperations().createSubTask(parent,
																												 null,
																												 null,
																												 null,
																												 DumpOutputParser.oplogKey(),
																												 Operation.FLAG_QUIET | Operation.FLAG_PROGRESS_PER_CHILD,
																												 new String[0]);

			opsink.setLabel("Oplog");
			opsink.logLine("In progress...", 0, Severity.NORMAL);
			sinks.put(DumpOutputParser.oplogKey(),
							opsink);
		}

		return sinks;
	}

	private Map openDatabases(
						Connection con,
						final List<String> dbNames) {

		// A LinkedHashMap keeps the database order as given, so operations are later created in
		// that order.
		Map dbMap = new LinkedHashMap<>();

		for (String dbName : dbNames) {
			// Each database costs one listCollections call, made on the background thread.
			dbMap.put(dbName, con.listCollections(dbName, true, true));
		}

		return dbMap;
	}

	/**
	 * Prepare the dump operations in the background and schedule the dump.
	 */
	public void export(final Operation operation, final Consumer consumer) {

		// The command is built on the calling thread before the daemon thread starts, and that one
		// command serves every sink and the dump itself.
		final ToolCommand options = this.context
						.createCommand(this.connectionSource);
		options.addOptions(this.exportOptions.getToolOptions());

		new DaemonThread(() -> {
			try {
				// The connection is obtained from the settings through the connection manager, so
				// the listing runs off the UI thread.
				Connection con = new ConnectionHandle(ConnectionManager
																				 .getInstance(),
																 this.connectionSource)
								.getConnection();

				final Map dbMap = new LinkedHashMap<>();

				// dbMap is filled on this background thread, while sinks is filled later inside
				// the runLater task that also schedules the dump.
				final HashMap<String, Operation> sinks = new HashMap();

				/*
				 * Files and folders will be created or deleted as
				 * needed from this.
				 */
				final String path =
									this.exportOptions.isArchive() ? ((PathValue) this.exportOptions.getOption(ToolFlag.ARCHIVE)
																			.get()).getPath()
																			: ((PathValue) this.exportOptions.getOption(ToolFlag.OUT)
																											.get()).getPath();

				// The path is the ARCHIVE option's file when archiving and the OUT folder
				// otherwise, and the chosen option must be present for get to succeed.
				if (this.exportOptions.isAllDatabases()) {
					dbMap.putAll(
									openDatabases(con,
																con.getDatabaseNames()));

					// Creating operations and scheduling run on the UI thread via runLater, after
					// the collection lists are known.
					DialogSizes.runLater(() -> {
						sinks.putAll(
										createAllDatabaseSinks(
														operation,
														dbMap,
														options.hasFlag(ToolFlag.OPLOG),
														path));
						scheduleDump(options,
												 sinks,
												 operation);
					});
				} else if (this.exportOptions.isSingleDatabase()) {
					dbMap.putAll(
									openDatabases(con,
																Collections.singletonList(
																				this.exportOptions.getDatabaseName())));

					DialogSizes.runLater(() -> {
						final String databaseName = this.exportOptions.getDatabaseName();

						// Users and roles get an operation only in single-database mode and only
						// when DUMP_DB_USERS_AND_ROLES is set.
						sinks.putAll(createDatabaseSinks(operation,
																						databaseName,
																						(List) dbMap.get(
																										databaseName),
																						options.hasFlag(ToolFlag.DUMP_DB_USERS_AND_ROLES),
																						path));

						scheduleDump(options,
												 sinks,
												 operation);
					});
				} else {
					// A single collection needs no listing: its database and collection operations
					// are built inline below rather than through createDatabaseSinks.
					dbMap.put(this.exportOptions.getDatabaseName(),
										Collections.singletonList(this.exportOptions.getCollectionName()));

					DialogSizes.runLater(() -> {
						// set up destination
						operation.addRevealMenuItem(Paths.get(path));

						String databaseName = this.exportOptions.getDatabaseName();
						String collectionName = this.exportOptions.getCollectionName();

						Operation dbsink =
											AppController.getInstance().getOperations().createSubTask(operation,
																							 null,
																							 null,
																							 null,
																							 databaseName,
																							 Operation.FLAG_QUIET | Operation.FLAG_PROGRESS_PER_CHILD,
																							 new String[0]);

						// Uses the same rule as createDatabaseSinks: the archive path, or
						// path/database otherwise.
						String folderPath =
								this.exportOptions.isArchive() ? path
												: path + File.separator + databaseName;

						dbsink.addRevealMenuItem(Paths.get(folderPath));

						sinks.put(DumpOutputParser
										.operationKey(databaseName, collectionName),
														createCollectionSink(dbsink,
																										 this.exportOptions.getCollectionName(), folderPath));
						scheduleDump(options,
												 sinks,
												 operation);
					});
				}
			} catch (Exception e) {
				// A failure before the UI task is posted schedules no dump; it removes the query
				// file and hands the exception to the consumer on the UI thread.
				this.deleteQueryFile();
				DialogSizes.runLater(() -> consumer.accept(e));
			}
		}, "BsonWriter::getBackgroundOperations").start();
	}

	/**
	 * Start to dump the contents of the given sinks.
	 * 
	 * @param options   Dump options.
	 * @param sinks     Where to dump data.
	 * @param operation The parent operation.
	 */
	private void scheduleDump(
						ToolCommand options,
						final Map sinks,
						Operation operation) {

		// The parser gets the same command and sink map and matches tool output to operations by
		// the keys built above.
		DumpOutputParser parser = new DumpOutputParser(options,
																							 sinks,
																							 operation);

		// The query file is deleted only after the parser reports the dump finished, so it stays
		// on disk for the whole run.
		parser.setOnFinished(() -> {
			this.deleteQueryFile();
		});

		// The parser runs on its own daemon thread, so the UI task returns at once.
		new DaemonThread(parser, "mongodump").start();
	}

	/**
	 * Writing single documents does not apply here; all work goes through export.
	 */
	@Override
	public void write(t3.utils.document.DocumentTree doc,
										 Document oId,
										 WriteCallback callback) {
		// not used
	}

	@Override
	public void prepare() {
		// not used
	}

	@Override
	public void close() {
		// not used
	}

	/**
	 * Runs after the dump finishes or when preparation fails, and does nothing without a
	 * QUERY_FILE option.
	 */
	public void deleteQueryFile() {
		// Clean up
		if (this.exportOptions.getOption(ToolFlag.QUERY_FILE).isPresent()) {
			String qp =
								((PathValue) this.exportOptions.getOption(ToolFlag.QUERY_FILE)
																.get()).getPath();

			try {
				Files.delete(
								Paths.get(qp));

				Logger.debug("Deleted temporary {0}: {1}",
											 ToolFlag.QUERY_FILE.getFlag(),
											 qp);
			} catch (IOException e) {
				// A failed delete is logged with its path and not rethrown.
				Logger.warn(e,
										"Failed to delete temporary {0}: {1}",
										ToolFlag.QUERY_FILE.getFlag(),
										qp);
			}
		}
	}
}
