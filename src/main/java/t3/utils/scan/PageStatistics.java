package t3.utils.scan;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CollectionStats;

/**
 * Static helpers that turn collection stats and ping latency into fetch-sizing inputs.
 */
public final class PageStatistics {

	private PageStatistics() {}

	/**
	 * Returns an estimate of bandwidth, given a latency measurement. The latency-bandwidth relationship
	 * is modeled as a power law: <code>bandwidth &#8776; K * latency<sup>-&alpha;</sup></code>,
	 * where <code>K</code> and <code>alpha</code> are constants.
	 *
	 * @param latency page latency in milliseconds
	 * @return bandwidth estimate in kilobytes/sec
	 */
	public static int estimateBandwidth(final long latency) {
		// Latency below 1 is raised to 1 so log10 is defined. At 1 ms the estimate reaches its
		// maximum of 102400 KB/sec.
		final long clampedLatency = Math.max(latency, 1);
		// Worked example: at 10 ms, 102400 * 10^(-1/1.1) ≈ 12624 KB/sec. Large latencies bottom
		// out at 100.
		final long bandwidth = Math.max(100L, Math.round(1024 * 100 * Math.pow(10, -Math.log10(clampedLatency) / 1.1)));

		Logger.debug(String.format("given latency of %d ms, bandwidth estimate is %d KB/sec", clampedLatency, bandwidth));

		return (int) bandwidth;
	}

	/**
	 * Returns a collection statistics object, given metadata and latency information.
	 *
	 * @param statsWithLatency pair composed of a {@link t3.utils.document.DocumentTree} containing a collection stats object and the latency required to ping a mongod
	 * @return a collection statistics object if all attributes are present, otherwise null
	 */
	public static CollectionStats toCollectionStats(final /*nullable*/ Pair statsWithLatency) {
		if (statsWithLatency == null) {
			return null;
		}

		final t3.utils.document.DocumentTree stats = (t3.utils.document.DocumentTree) statsWithLatency.getFirst();

		if (stats == null) {
			return null;
		}

		// Any missing or non-numeric attribute gives null, and callers then fall back to their
		// defaults.
		if (stats.getField("count") == null || !(stats.getField("count").getValue() instanceof Number)) {
			return null;
		}

		long documents = ((Number) stats.getField("count").getValue()).longValue();

		if (documents <= 0) {
			return null;
		}

		if (stats.getField("avgObjSize") == null || !(stats.getField("avgObjSize").getValue() instanceof Number)) {
			return null;
		}

		long averageObjectSize = ((Number) stats.getField("avgObjSize").getValue()).longValue();

		// Sizes above 16777216 bytes are rejected, which also keeps the later int cast in range.
		if (averageObjectSize <= 0 || averageObjectSize > 1024 * 1024 * 16) {
			return null;
		}

		// The second element must be an Integer. A null value throws on unboxing.
		int latency = (Integer) statsWithLatency.getSecond();

		if (latency < 0) {
			return null;
		}

		return new CollectionStats(documents, (int) averageObjectSize, latency);
	}
}
