package utils.jsonimport;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.document.DocumentTree;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.json.parser.DocumentParser;

/**
 * A JSON document stream validator with basic features.
 */
public abstract class JsonValidator {

	private final DocumentParser parser = new DocumentParser();

	/** Stands for a parse that found no document, only white space. */
	private static final DocumentTree BLANK = new DocumentTree();

	public long parsedPosition = 0;
	public long totalSize = 0;

	private int documentCount = 0;

	public int getDocumentCount() {
		return documentCount;
	}

	protected abstract String readChunk();

	private Exception error = null;

	/**
	 * The absolute position is the offset of the current buffer plus the position in it, shown
	 * with up to 10 characters of context on each side. For example, parsed 1000 and pos 5 give
	 * position 1005 and characters 0 to 15 of the buffer.
	 */
	private Exception positionedError(String read, long parsed, int pos, Exception e) {
		String message = "JSON parse error at position " + (parsed + pos) + ":\n" + e.getMessage() + ":\n\n"
						+ read.substring(Math.max(0, pos - 10), Math.min(read.length(), pos + 10))
						+ "\n\nOnly complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";

		return new Exception(message, e);
	}

	/**
	 * Whether the validation has been cancelled.
	 */
	public boolean isCancelled() {
		return cancelFlag.get();
	}

	public void setCancelFlag(AtomicBoolean cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	private AtomicBoolean cancelFlag = new AtomicBoolean(false);

	public Exception getError() {
		return error;
	}

	/**
	 * Close the current validator.
	 *
	 * @return false if closing failed
	 */
	public abstract boolean close();

	/**
	 * Validate a JSON document stream.
	 * <p>
	 * The flag given to {@link #setCancelFlag(AtomicBoolean)} can be used
	 * externally to stop the validation.
	 *
	 * @throws JsonValidationException when the stream contains invalid JSON
	 */
	public void validate() throws JsonValidationException {
		// Resets the flag, so a cancel requested before validate starts is discarded.
		cancelFlag.set(false);

		int p = 0; /** position within this string **/
		String read = "";

		final int initErrorOffset = -1;

		int errorOffset = initErrorOffset;

		long parsedPosLocal = 0;
		parsedPosition = 0;

		try {
			read = readChunk();
			JsonValidationException previous = null;

			while (true) {
				DocumentTree d = null;
				String more;

				// Each pass appends one more chunk to the buffer until a document parses or the
				// input runs out.
				for (; p < read.length(); read = read + more) {
					if (Thread.currentThread().isInterrupted() || cancelFlag.get()) {
						cancelFlag.set(true);
						break;
					}

					d = new DocumentTree();
					int parsedEnd;
					try {
						Pair parsed = parser.parse(read, p, true);
						parsedEnd = (Integer) parsed.getFirst();
						if (parsed.getSecond() == null) {
							d = BLANK; // only white space was left: nothing to count
						}
						errorOffset = initErrorOffset;
						previous = null;
					} catch (JsonValidationException e) {

						// Failing twice at the same offset means more input did not help, so the
						// error is final. A successful parse resets the offset.
						if (e.getOffset() == errorOffset) {
							throw e;
						}

						previous = e;
						Logger.debug("let's try parsing one more time with a larger buffer");
						parsedEnd = -1;
						errorOffset = e.getOffset();
					}

					// -1 marks a failed parse that may still succeed once more text is appended.
					if (parsedEnd != -1) {
						// When the whole buffer was consumed, reading starts on a fresh chunk
						// instead of keeping an empty remainder.
						if (parsedEnd >= read.length()) {
							// did not read any more after the current pos, so skip this to the next page
							parsedPosLocal += read.length();
							read = readChunk();
						} else {
							// next position
							parsedPosLocal += parsedEnd;
							read = read.substring(parsedEnd);
						}

						p = 0;
						parsedPosition = parsedPosLocal;
						break;
					}

					d = null; // did not really read a document

					// try to read more, until there is nothing left to parse
					more = readChunk();

					// At end of input the loop ends with d null. A pending parse error is then
					// thrown; otherwise validation ends normally.
					if (Strings.isNullOrEmpty(more)) {
						break;
					}
				}

				if (d == null) {
					if (previous != null) {
						throw previous;
					}

					return; // end of text
				}

				if (d != BLANK) {
					documentCount++;
				}
			}
		} catch (JsonValidationException e) {
			Exception parseError = positionedError(read, parsedPosLocal, e.getOffset(), e);
			Logger.debug("JsonValidator: validate finished");
			error = parseError;
			throw e;
		} catch (Exception e) {
			Logger.error(e, "Couldn't import documents:\n" + e.getMessage());
			Logger.debug("JsonValidator: validate finished");
			error = e;
			throw e;
		}
	}
}
