/*
 * Runs one validation of a JSON file as a cancellable job. Each run opens a fresh
 * FileJsonValidator on the path and shares this job's cancelled flag with it, and progress is read
 * from the validator's parsed position and total size. After validate returns, the flag decides
 * between onCancelled and onFinished; an exception goes to onError. When a validator was created,
 * the finally block copies its count and closes it.
 */
package utils.jsonimport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.CancellableJob;

/**
 * Runs the validation of a JSON file and reports the result to a listener.
 */
public class ValidationRunner implements Runnable, CancellableJob {

	private boolean running = false;
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private ValidationListener listener;
	private JsonValidator validator;
	private ValidationResultImpl result;
	private boolean failed = false;
	private String filePath = null;

	public ValidationRunner(String filePath) {
		this.filePath = filePath;
	}

	public boolean isFailed() {
		return failed;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isCancelled() {
		return cancelled.get();
	}

	@Override
	public void cancel() {
		cancelled.set(true);
	}

	@Override
	public long getTotal() {
		return validator.totalSize;
	}

	@Override
	public long getProgress() {
		return validator.parsedPosition;
	}

	/**
	 * Validate the JSON file and notify the listener about the outcome.
	 */
	@Override
	public void run() {
		try {
			Logger.debug("Json validation started: " + this.toString());
			this.result = new ValidationResultImpl();
			this.validator = new FileJsonValidator(this.filePath);
			this.cancelled.set(false);
			// Sharing the same AtomicBoolean lets cancel() stop the validator's loop, which checks
			// the flag before each parse.
			this.validator.setCancelFlag(this.cancelled);
			this.running = true;
			this.validator.validate();
			this.result.documentCount = this.validator.getDocumentCount();

			// validate also sets this flag when the thread is interrupted, so an interrupt is
			// reported as a cancel and marks the run failed.
			if (this.cancelled.get()) {
				if (this.listener != null) {
					this.listener.onCancelled(this.result);
				}
				this.failed = true;
			} else {
				if (this.listener != null) {
					this.listener.onFinished(this.result);
				}
				this.failed = false;
			}
		} catch (final Exception e) {
			if (this.listener != null) {
				// The validator's stored error carries the parse position and nearby text, so it
				// is preferred over the rethrown exception.
				if (this.validator != null && this.validator.getError() != null) {
					this.listener.onError(this.result, this.validator.getError());
				} else {
					this.listener.onError(this.result, e);
				}
			}
			this.failed = true;
		} finally {
			if (this.validator != null) {
				this.result.documentCount = this.validator.getDocumentCount();
				this.validator.close();
			}
			this.running = false;
			// The flag stays set after every run, so isCancelled reports true once the run ends.
			this.cancelled.set(true);
			Logger.debug("Json validation terminated with " + !this.failed + " : " + this.toString());
		}
	}

	public void setListener(ValidationListener listener) {
		this.listener = listener;
	}
}
