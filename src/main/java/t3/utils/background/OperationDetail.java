/*
 * Holds one mutable text line shown beneath an operation, along with that operation.
 */
package t3.utils.background;

class OperationDetail {
	Operation parent;
	String text;
	final Operation owner;

	OperationDetail(Operation operation, Operation parent, String text) {
		this.owner = operation;
		this.parent = parent;
		this.text = text;
	}
}
