/*
 * Receives the finished, cancelled or failed outcome of a validation run.
 */
package utils.jsonimport;

public interface ValidationListener {

	void onFinished(ValidationResult result);
	void onCancelled(ValidationResult result);
	void onError(ValidationResult result, Throwable e);

}
