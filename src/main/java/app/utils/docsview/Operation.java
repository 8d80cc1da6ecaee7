package app.utils.docsview;

/**
 * A unit of work a documents view runs; task listeners are owned by the operation that started them.
 */
public class Operation {
}
