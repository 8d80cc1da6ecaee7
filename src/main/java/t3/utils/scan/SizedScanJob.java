/*
 * Limited scan that resumes record numbering from a given offset and uses the same value for the
 * writer's batch and buffer sizes.
 */
package t3.utils.scan;

import t3.utils.connman.Connection;

public class SizedScanJob extends DocumentLimitScan {

	public SizedScanJob(
		final Connection connection,
		final t3.utils.query.model.CollectionQuery cursor,
		final int documentIndex,
		final int documentLimit,
		final int batchSize,
		final ScanListener listener) {
		super(connection, cursor, listener, documentLimit);

		// The run loop increments before titling, so a documentIndex of 20 makes the first record
		// "(21)".
		this.documentIndex = documentIndex;

		writer.setBatchSize(batchSize);
		writer.setBufferSize(batchSize);
	}
}
