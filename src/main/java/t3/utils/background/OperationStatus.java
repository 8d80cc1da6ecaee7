/*
 * Operation states; DONE and ERROR both count as finished.
 */
package t3.utils.background;

public enum OperationStatus {
	RUNNING,
	DONE,
	ERROR,
	PENDING
}
