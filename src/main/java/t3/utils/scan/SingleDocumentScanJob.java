/*
 * Scan job that reads at most one document. Its fetch size is 1 to match the query's limit of 1.
 */
package t3.utils.scan;

import t3.utils.connman.Connection;

public class SingleDocumentScanJob extends DocumentScanner {

	public SingleDocumentScanJob(final /*nullable*/ Connection connection,
	                             final /*nullable*/ t3.utils.query.model.CollectionQuery cursor,
	                             final /*nullable*/ ScanListener listener) {
		super(connection, cursor, listener);

		// Runs after the superclass has already prepared the query and attached it to the
		// connection. Any limit other than 1 is rejected here.
		if (cursor.getLimit() != 1) {
			throw new IllegalArgumentException("expected limit(1)");
		}

		this.cursor.setFetchSize(computePageCount());
	}

	@Override
	protected int computePageCount() {
		return 1;
	}
}
