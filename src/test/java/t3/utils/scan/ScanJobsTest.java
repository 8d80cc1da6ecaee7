package t3.utils.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.ScanWriter;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.CollectionQuery;

/** Scan jobs page a query's documents; the fetch sizing and stats rules. */
class ScanJobsTest {

    static MongoServer server;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        server = MongoStandIn.start(0);
        con = ConnectionManager.getInstance().connect(new ConnectionSettings("s", "127.0.0.1", server.getLocalAddress().getPort()));
        for (int i = 0; i < 7; i++) {
            con.getMongoDatabase("db").getCollection("c").insertOne(new Document("_id", i));
        }
    }

    @AfterAll
    static void stop() {
        ConnectionManager.getInstance().closeAll();
        server.shutdownNow();
    }

    /** Runs the scan and returns its writer, or fails with the scan's error. */
    static ScanWriter scan(java.util.function.Function<ScanListener, DocumentScanner> job) {
        // run is called directly, so the listener has fired before the check; an abort or error
        // lands in out and shows in the failure message.
        List<Object> out = new ArrayList<>();
        job.apply(new ScanListener() {
            public void onComplete(ScanWriter w) { out.add(w); }
            public void onAbort(ScanWriter w) { out.add("aborted"); }
            public void onError(ScanWriter w, Throwable t) { out.add(t); }
        }).run();
        assertTrue(out.get(0) instanceof ScanWriter, String.valueOf(out));
        return (ScanWriter) out.get(0);
    }

    @Test
    void pagesThroughAQuery() {
        CollectionQuery q = new CollectionQuery("db", "c");
        q.setSort(new Document("_id", 1));
        q.setSkip(2);
        // With the query's skip of 2 the page holds _id 2 to 4, labelled by position from the
        // collection start, (3) to (5).
        ScanWriter page = scan(l -> new SizedScanJob(con, q, 2, 3, 50, l));
        assertEquals(List.of("(3) {_id : 2}", "(4) {_id : 3}", "(5) {_id : 4}"),
            page.getDocuments().stream().map(d -> d.getName()).toList());
        // _id 5 and 6 remain after the page, so the scan is not exhausted.
        assertTrue(!page.isExhausted());
        assertEquals(50, page.getBatchSize());
        assertEquals(2, q.nextDocument().get("_id")); // the page's cursor was closed: reading starts over

        CollectionQuery rest = new CollectionQuery("db", "c");
        rest.setSkip(5);
        ScanWriter last = scan(l -> new WindowedScanJob(con, rest, 10, 20, 100, l));
        // Skip 5 leaves only _id 5 and 6, fewer than the window asks for, so the scan is
        // exhausted.
        assertEquals(2, last.getDocuments().size());
        assertTrue(last.isExhausted());

        CollectionQuery one = new CollectionQuery("db", "c");
        one.setLimit(1);
        assertEquals(1, scan(l -> new SingleDocumentScanJob(con, one, l)).getDocuments().size());
        // The constructor checks its arguments, refusing an unlimited query with no listener
        // before anything runs.
        assertThrows(IllegalArgumentException.class, () -> new SingleDocumentScanJob(con, new CollectionQuery("db", "c"), null));
    }

    static Pair stats(Object count, Object avg, int latency) {
        // Wraps count and average size as a stats document paired with the latency, the form
        // computePagesToFetch and toCollectionStats take.
        return new Pair<>(DocumentConverter.fromBson(new Document("count", count).append("avgObjSize", avg)), latency);
    }

    @Test
    void fetchSizeFollowsStatsAndLatency() {
        assertEquals(6300, DocumentLimitScan.computePagesToFetch("d", "c", stats(5000, 1000, 10), 100));
        // Without stats the result is the page size given, 100.
        assertEquals(100, DocumentLimitScan.computePagesToFetch("d", "c", null, 100));
        // At latency 600 the result also drops back to one page size.
        assertEquals(100, DocumentLimitScan.computePagesToFetch("d", "c", stats(5000, 1000, 600), 100));
        // 1 MB per page is capped at 10 MB per fetch.
        assertEquals(1000, DocumentLimitScan.computePagesToFetch("d", "c", stats(5000, 10000, 1), 100));
        // A zero count, a non-numeric average and an average of 17,000,000 bytes each make the
        // stats unusable, giving null.
        assertNull(PageStatistics.toCollectionStats(stats(0, 10, 1)));
        assertNull(PageStatistics.toCollectionStats(stats(5, "x", 1)));
        assertNull(PageStatistics.toCollectionStats(stats(5, 17_000_000, 1)));
        // Higher latency lowers the estimate: 10 gives 12624, while 0 gives 102400.
        assertEquals(12624, PageStatistics.estimateBandwidth(10));
        assertEquals(102400, PageStatistics.estimateBandwidth(0));
    }
}
