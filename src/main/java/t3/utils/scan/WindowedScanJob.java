/*
 * Limited scan with separate writer batch and buffer sizes. Record numbering starts at "(1)"
 * because documentIndex stays 0.
 */
package t3.utils.scan;

import t3.utils.connman.Connection;

public class WindowedScanJob extends DocumentLimitScan {

	public WindowedScanJob(
		final Connection connection,
		final t3.utils.query.model.CollectionQuery cursor,
		final int batchSize,
		final int bufferSize,
		final int documentLimit,
		final ScanListener listener) {
		super(connection, cursor, listener, documentLimit);

		writer.setBatchSize(batchSize);
		writer.setBufferSize(bufferSize);
	}
}
