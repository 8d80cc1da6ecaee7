/*
 * Caches completion data read from a live shell: database names, collection names for each
 * database expression, and field values taken from sample documents. Each lookup runs a script
 * through the ShellSession and parses the JSON it prints. Each cache is cleared when the shell
 * status differs from the status seen on the previous call of the same kind. A single reentrant
 * lock guards all three caches and the shared parser. cacheSampleDocuments takes the lock again
 * while its caller still holds it, which a ReentrantLock allows.
 */
package t3.utils.shell.cache;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.ShellEnvEntry;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.completion.ShellOutput;
import t3.utils.mongo.completion.ShellSession;
import t3.utils.mongo.completion.ShellStatus;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.jsonview.JsonValidationException;

public class ShellSchemaCache extends CompletionRequest {

	/**
	 * Every parse call happens while the lock is held, so this parser is never used by two threads
	 * at once.
	 */
	private final DocumentParser jsonParser = new DocumentParser();
	/**
	 * Maximum number of newest documents sampled per collection. It is also the initial capacity
	 * of the sample list.
	 */
	private final int sampleLimit = 10;
	private final ShellSession shell;
	private final Lock lock = new ReentrantLock();
	/**
	 * Holds ShellEnvEntry items tagged "database-name", not raw strings.
	 */
	private final List databaseNames = new ArrayList();
	/**
	 * Maps a collection expression string to its list of entries. After a failed query the key
	 * stays absent, so the next call runs the query again.
	 */
	private final Map collectionNames = new HashMap();
	private final Map sampleDocumentsByCollection = new HashMap();
	/**
	 * A status of null, as before the first call, never triggers a flush.
	 */
	private ShellStatus lastShellStatus;
	private ShellStatus lastCollectionsStatus;
	private ShellStatus lastSamplesStatus;

	public ShellSchemaCache(final ShellSession shell) {
		this.shell = shell;
	}

	@Override
	protected String databaseExpression(final String database) {
		// Escaping keeps a name such as a"b inside the string literal as a\"b.
		return "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(database) + "\")";
	}

	@Override
	public List getDatabaseNames() {
		// Read before taking the lock and compared with the status stored on the previous call.
		final ShellStatus status = shell.getStatus();

		lock.lock();

		if (lastShellStatus != null && !lastShellStatus.equals(status)) // status has changed, so we need to flush our cache
		{
			databaseNames.clear();
			Logger.debug("Shell status changed from previous status '" + lastShellStatus + "' to current status '" + status + "', so database elements cache.");
		}

		try {
			// query for database names
			if (databaseNames.isEmpty()) {
				final ShellOutput output = shell.execute("printjson({ names: db._mongo.getDBNames() })", false);

				// On failure nothing is added, so an empty cache makes the next call query the
				// shell again.
				if (output.getResult().isSuccess()) {
					final String text = output.getText();

					try {
						// Reads the "names" array from the printed document.
						final List names = DocumentConverter.toDocument(jsonParser.parse(text, false)).getList("names", String.class);
						final List<ShellEnvEntry> entries = toNamedItems(names, "database-name");

						databaseNames.addAll(entries);
					} catch (final JsonValidationException ex) {
						Logger.error(ex, "Error while parsing database names.");
					}
				}
			}
			// The status is recorded even when the query failed, so the next flush depends only on
			// whether the status changes.
			lastShellStatus = status;

			// A copy is returned, so later flushes and refills do not change the caller's list.
			return new ArrayList(databaseNames);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public List getCollectionNames(final String database) {
		return getCollectionNamesByExpression(databaseExpression(database));
	}

	@Override
	public List getCollectionNamesByExpression(final String expression) {
		// A blank expression returns null without running anything in the shell.
		if (StringUtils.isBlank(expression)) {
			return null;
		}

		final ShellStatus status = shell.getStatus();

		lock.lock();

		if (lastCollectionsStatus != null && !lastCollectionsStatus.equals(status)) // status has changed, so we need to flush our cache
		{
			collectionNames.clear();
			Logger.debug("Shell status changed from previous status '" + lastCollectionsStatus + "' to current status '" + status + "', so flushed collection elements cache.");
		}

		final List result;

		try {
			// The cache key is the exact expression text, so two spellings of the same database
			// get separate entries.
			if (!collectionNames.containsKey(expression)) {
				final ShellOutput output = shell.execute("printjson({ names: " + expression + ".getCollectionNames() })", false);

				if (output.getResult().isSuccess()) {
					final String text = output.getText();

					try {
						final List names = DocumentConverter.toDocument(jsonParser.parse(text, false)).getList("names", String.class);
						final List<ShellEnvEntry> entries = toNamedItems(names, "collection-name");

						collectionNames.put(expression, entries);
					} catch (final JsonValidationException ex) {
						Logger.error(ex, "Error while parsing collection names.");
					}
				}
			}

			// This is null when the shell call or the parse failed.
			result = (List) collectionNames.get(expression);
			lastCollectionsStatus = status;
		} finally {
			lock.unlock();
		}

		return result;
	}

	@Override
	public Map getSampleDocumentsInDb(final String database, final String collection) {
		return getSampleDocumentsInCollection(databaseExpression(database), collection);
	}

	@Override
	public Map getSampleDocumentsInCollection(final String databaseExpression, final String collection) {
		// For example, this yields db.getSiblingDB("shop").getCollection("orders").
		return getSampleDocumentsByExpression(databaseExpression + ".getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collection) + "\")");
	}

	@Override
	public Map getSampleDocumentsByExpression(final String expression) {
		if (StringUtils.isBlank(expression)) {
			return null;
		}

		final ShellStatus status = shell.getStatus();

		lock.lock();

		if (lastSamplesStatus != null && !lastSamplesStatus.equals(status)) // status has changed, so we need to flush our cache
		{
			sampleDocumentsByCollection.clear();
			Logger.debug("Shell status changed from previous status '" + lastSamplesStatus + "' to current status '" + status + "', so flushed field elements cache.");
		}

		final Map result;

		try {
			if (!sampleDocumentsByCollection.containsKey(expression)) {
				// Sorts by _id in descending order and prints up to sampleLimit documents. The
				// parsing in cacheSampleDocuments expects one JSON document per output line.
				final ShellOutput output = shell.execute(expression + ".find().sort({_id: -1}).limit(" + sampleLimit + ").forEach(function(f) { print(tojson(f, '', true)); })", false);
				cacheSampleDocuments(expression, output);
			}

			// This is null when no sample could be parsed.
			result = (Map) sampleDocumentsByCollection.get(expression);
			lastSamplesStatus = status;
		} finally {
			lock.unlock();
		}

		return result;
	}

	/**
	 * Parses the output line by line and stops at the first line that fails. Any documents parsed
	 * before that line are kept.
	 */
	private void cacheSampleDocuments(final String collectionExpression, final ShellOutput output) {
		// we take each line of output, keeping it in memory, then convert the lines to document objects before aggregating them in a map keyed on (field --> values)

		if (output.getResult().isSuccess()) {
			final List samples = new ArrayList(sampleLimit);
			// A null output text becomes one empty line, which is then skipped.
			final String[] lines = Strings.nullToEmpty(output.getText()).split("\\n");

			for (final String line : lines) {
				final String text = line.trim();

				if (!text.isEmpty()) {
					try {
						samples.add(DocumentConverter.toDocument(jsonParser.parse(text, false)));
					} catch (final Exception ex) {
						Logger.debug(ex, "Couldn't parse line '" + text + "'.");
						// Later lines are dropped: if the fourth line fails, only the first three
						// samples are used.
						break;
					}
				}
			}

			// Nothing is cached, so the next call samples the collection again.
			if (samples.isEmpty()) {
				Logger.debug("Couldn't parse any lines, ignoring. Text was:\n" + output.getText());

				return;
			}

			final Map fieldValuesMap = collectFieldValues(samples);

			// The caller already holds the lock, so this nests the lock once more; the unlock
			// below releases only this level.
			lock.lock();

			try {
				sampleDocumentsByCollection.put(collectionExpression, fieldValuesMap);
			} finally {
				lock.unlock();
			}
		}
	}

	private List toNamedItems(final List names, final String subType) {
		// Each element is cast to String and tagged with the given subtype.
		return (List) names.stream().map(s -> new ShellEnvEntry((String) s, subType)).collect(Collectors.toList());
	}
}
