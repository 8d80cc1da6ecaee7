package t3.utils;

/**
 * Collects the results of a paged scan of a query.
 */
public class ScanWriter {
}
