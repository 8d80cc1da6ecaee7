package t3.utils.scan;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.CollectionStats;

/**
 * Scan that stops after documentLimit documents and sizes the cursor fetch from collection stats
 * and ping latency.
 */
public class DocumentLimitScan extends DocumentScanner {

	private static final int MAX_FETCH_MILLIS = 500;
	private final int documentLimit;

	public DocumentLimitScan(final Connection connection,
	                         final t3.utils.query.model.CollectionQuery cursor,
	                         final ScanListener listener,
	                         final int documentLimit) {
		super(connection, cursor, listener);
		this.documentLimit = documentLimit;

		// Called from the constructor, so creating the scan already issues a stats request on the
		// connection.
		cursor.setFetchSize(computePageCount());
	}

	@Override
	protected boolean isLimitReached() {
		return documentsYielded >= documentLimit;
	}

	@Override
	protected int computePageCount() {
		final Pair statsWithLatency = connection.getStatsProvider().getCollectionStats(cursor.getDatabaseName(), cursor.getCollectionName(), 3000);

		int target = computePagesToFetch(cursor.getDatabaseName(), cursor.getCollectionName(), statsWithLatency, documentLimit);

		return target;
	}

	/**
	 * Returns a document count to request, given parameters that reflect the current scan operation.
	 *
	 * @param dbName name of database we're scanning
	 * @param collection name of collection we're scanning
	 * @param statsWithLatency pair composed of a {@link t3.utils.document.DocumentTree} containing a collection stats object in the first position, and the latency required to ping a mongod in the second position
	 * @param total maximum number of documents to fetch
	 * @return number of documents to request
	 */
	public static int computePagesToFetch(final String dbName, final String collection, final Pair statsWithLatency, final int total) {
		// This is only checked when assertions are enabled.
		assert total > 0;

		final CollectionStats stats = PageStatistics.toCollectionStats(statsWithLatency);

		if (stats == null) {
			return total;
		}

		final long documents = stats.documentCount;
		final int averageObjectSize = stats.averageObjectSize; // in bytes
		final int latency = stats.latency; // in milliseconds

		// A latency of MAX_FETCH_MILLIS or more leaves no time budget in the formula below, so the
		// limit is returned unchanged.
		if (latency >= MAX_FETCH_MILLIS) {
			return total;
		}

		final int pageSize = total;
		final int bytesPerPage = pageSize * averageObjectSize;
		final int bandwidth = PageStatistics.estimateBandwidth(latency);

		Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d, page size = %d, bytes per page = %d",
		                           dbName,
		                           collection,
		                           documents,
		                           averageObjectSize,
		                           pageSize,
		                           bytesPerPage));

		// Worked example: total 100, size 1000 bytes and latency 10 give 100000 bytes per page at
		// about 12624 KB/sec. That is about 0.00774 s per page, so floor(490 / 7.74) = 63 pages.
		double secondsPerPage = bytesPerPage / (bandwidth * 1024.0);
		int pageCount = (int) Math.max((long) Math.floor((MAX_FETCH_MILLIS - latency) / (secondsPerPage * 1000)), 1L);

		// Caps a fetch at about 10000000 bytes. For example, 1000000 bytes per page limits
		// pageCount to 10.
		if (pageCount * bytesPerPage > 10000000) // page size is potentially too large, so break it down (10 MB limit)
		{
			pageCount = Math.max(10000000 / bytesPerPage, 1);
		}

		Logger.debug(String.format("by our estimate, %d page(s) will yield %d document(s) = %d byte(s) and take %.03f second(s) to fetch",
		                           pageCount,
		                           (pageCount * pageSize),
		                           (pageCount * bytesPerPage),
		                           (pageCount * secondsPerPage)));

		// The result is a document count, not a page count. It is always a whole multiple of total
		// and at least total.
		return pageCount * pageSize;
	}
}
