/*
 * Result whose count ValidationRunner sets directly from the validator's count.
 */
package utils.jsonimport;

class ValidationResultImpl implements ValidationResult {

	int documentCount = 0;

	@Override
	public int getDocumentCount() {
		return this.documentCount;
	}

}
