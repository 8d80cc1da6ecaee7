package t3.utils.scan;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.ScanWriter;
import t3.utils.connman.Connection;
import app.utils.docsview.ScanJob;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.IdFormatter;

/**
 * Base scan job. It reads cursor documents into a ScanWriter on the thread that calls run and
 * reports the outcome to the listener.
 */
public abstract class DocumentScanner implements ScanJob {

	protected final Connection connection;
	protected final t3.utils.query.model.CollectionQuery cursor;
	protected int documentIndex = 0; // record number counter
	private final ScanListener listener;
	protected volatile long loopState = 0L;
	protected volatile long documentsYielded = 0L;
	protected final ScanWriter writer;
	protected volatile boolean started = false;
	protected volatile boolean stopped = false;
	private final IdFormatter idFormatter = new IdFormatter();

	/**
	 * Constructs a new instance.
	 *
	 * @param connection current connection to some server topology
	 * @param query results to page through
	 * @param listener update listener for lifecycle notifications
	 */
	DocumentScanner(final /*nullable*/ Connection connection,
	                final /*nullable*/ t3.utils.query.model.CollectionQuery query,
	                final /*nullable*/ ScanListener listener) {
		// The query is prepared only when both the query and a connection are given.
		if (query != null && connection != null) {
			query.prepare(connection);
		}

		this.connection = connection;
		cursor = query;
		this.listener = listener;
		writer = new ScanWriter(query);

		if (cursor != null) {
			cursor.setConnection(connection);
		}
	}

	/**
	 * Returns descriptor for the collection being scanned.
	 */
	private String describeSource() {
		return cursor.getDatabaseName() + "." + cursor.getCollectionName() + "@" + connection.getName();
	}

	/**
	 * Reads documents from the cursor into the writer until the cursor is exhausted, the job is stopped or the limit is reached.
	 */
	@Override
	public void run() {
		boolean aborted = false;

		// stopped is reset here, so a stop() issued before run begins has no effect.
		started = true;
		stopped = false;
		documentsYielded = 0;

		final Instant startedAt = Instant.now();

		Logger.debug(getClass().getSimpleName() + " starting " + cursor);

		try {
			loopState = -2L;

			while (true) {
				// Interrupts and stop() are checked once per document, so they take effect between
				// documents.
				if (Thread.currentThread().isInterrupted() || stopped) {
					aborted = true;

					break;
				} else if (!cursor.hasNext()) {
					writer.onCursorExhausted();
					closeCursor();

					break;
				}

				// This is checked after hasNext. Reaching the limit while documents remain ends
				// the scan as complete, not aborted.
				if (isLimitReached()) {
					break;
				}

				final Document doc = cursor.nextDocument();

				writer.onDocumentFetched();
				// Counting continues from any start index a subclass set, so titles begin at that
				// index plus one.
				documentIndex++;

				final t3.utils.document.DocumentTree rec = DocumentConverter.fromBson(doc);

				rec.setTitle("(" + documentIndex + ") {_id : " + idFormatter.format(rec.getId()) + "}");

				writer.write(rec);
				documentsYielded++;
			}
		} catch (final CursorException ex) {
			// The loop exits without setting aborted, so onComplete still follows this onError.
			listener.onError(writer, ex);
		} catch (final MongoSocketException ex) {
			listener.onError(writer, new Exception("[" + describeSource() + "] Connection error!", ex));

			// Returning here skips onComplete, while the finally block still marks the job
			// stopped.
			return;
		} catch (final MongoInterruptedException ex) {
			// driver was in the middle of a fetch operation

			aborted = true;
		} catch (final MongoException ex) {
			listener.onError(writer, new Exception("[" + describeSource() + "] Database error!", ex));

			return;
		} catch (final IllegalStateException ex) {
			// connection wasn't open

			Logger.error(ex, "Unexpected error: " + ex);
			listener.onError(writer, new Exception("[" + describeSource() + "] : Connection was closed!", ex));

			return;
		} catch (final Exception ex) {
			Logger.error(ex, "Unexpected error: " + ex);
			listener.onError(writer, new Exception("[" + describeSource() + "] : An error occurred while retrieving documents!", ex));

			return;
		} catch (final OutOfMemoryError ex) {
			// There is no return here, so onComplete is called after this onError.
			listener.onError(writer, new Exception("Out of heap memory.", ex));
		} finally {
			Logger.debug(getClass().getSimpleName() + " returned from " + cursor + " yielding " + documentsYielded + " document(s)");
			// This runs on every exit path, so isStopped is true and the cursor closed once run has
			// ended.
			stopped = true;
			closeCursor();
		}

		if (aborted) {
			listener.onAbort(writer);

			return;
		}

		// A duration is recorded only for scans that complete.
		writer.setDuration(Duration.between(startedAt, Instant.now()));
		listener.onComplete(writer);
	}

	/**
	 * Returns true if the scan should end before retrieving the next document.
	 * Subclasses override this to stop early.
	 *
	 * @return true if we want to stop before retrieving the next document
	 */
	protected boolean isLimitReached() {
		// By default the scan never ends early.
		return false;
	}

	/**
	 * Closes the cursor once it is exhausted or the scan has ended.
	 */
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public long getLoopState() {
		return loopState;
	}

	@Override
	public long getDocumentsYielded() {
		return documentsYielded;
	}

	/**
	 * Returns the desired number of documents to fetch.
	 *
	 * @return number of documents
	 */
	protected abstract int computePageCount();
}
