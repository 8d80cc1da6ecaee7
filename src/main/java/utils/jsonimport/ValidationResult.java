/*
 * Read-only view of a validation run's outcome: the counted documents.
 */
package utils.jsonimport;

public interface ValidationResult {

	public int getDocumentCount();

}
