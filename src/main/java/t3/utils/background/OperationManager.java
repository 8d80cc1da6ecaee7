package t3.utils.background;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import app.utils.docsview.TaskListener;

/**
 * Keeps all operations, newest first, and relays their changes to the host tree and change
 * listeners.
 */
public class OperationManager implements Cloneable {
	private ArrayList<Operation> tasks = new ArrayList<>();
	private OperationTree host;
	private Consumer<Operation> removeCallback;
	private ArrayList<Runnable> changeListeners = new ArrayList<>();

	public OperationManager(Consumer<Operation> removeCallback) {
		this.removeCallback = removeCallback;
	}

	public void setHost(OperationTree host) {
		this.host = host;
	}

	/**
	 * Creates a root operation.
	 *
	 * @param flags operation flags; the lowest byte selects the line index used as the selected line
	 * @param texts initial detail lines
	 * @return the new operation
	 */
	public Operation createTask(TaskListener bgListener, Function doneHandler, Consumer<Throwable> errorHandler, String label, int flags,
			String... texts) {
		return createSubTask(null, bgListener, doneHandler, errorHandler, label, flags, texts);
	}

	/**
	 * Creates an operation below {@code owner} (a root operation if {@code owner} is null).
	 *
	 * @param flags operation flags; the lowest byte selects the line index used as the selected line
	 * @param texts initial detail lines
	 * @return the new operation
	 */
	public Operation createSubTask(Operation owner, TaskListener bgListener, Function doneHandler, Consumer<Throwable> errorHandler, String label, int flags, String... texts) {
		// setHost must be called before any operation is created.
		Operation operation = new Operation(this, owner, bgListener, doneHandler, errorHandler, label, flags, texts);
		// Inserted at the front, so tasks are ordered newest first.
		tasks.add(0, operation);
		host.addOperation(operation);
		fireChanged();
		return operation;
	}

	public void notifyRemoved(Operation operation) {
		host.removeOperation(operation);
	}

	public void notifyChanged(Operation operation) {
		host.refreshOperation(operation);
		fireChanged();
	}

	public void notifyTextChanged(Operation operation, String text) {
		host.setDetailText(operation, text);
		fireChanged();
	}

	/**
	 * Stops at operations whose progress is hidden, including their subtrees. Children are closed
	 * first and never climb upward. Pending operations are failed with "Cancelled", which also
	 * informs their parent. A sticky operation closes its parent as well.
	 */
	private void closeTaskTree(Operation operation, boolean remove) {
		if (operation == null || !operation.isProgressVisible()) {
			return;
		}

		for (Operation subTask : operation.subTasks) {
			closeTaskTree(subTask, false);
		}
		removeCallback.accept(operation);
		fireChanged();

		if (operation.getStatus() == OperationStatus.PENDING) {
			operation.error("", new Exception("Cancelled"));
		}
		if (remove && operation.isSticky()) {
			closeTaskTree(operation.parent, true);
		}
	}

	public void cancelOperation(Operation operation) {
		closeTaskTree(operation, true);
	}

	public OperationTree getHost() {
		return host;
	}

	/**
	 * Counts running operations at every level, not only roots.
	 */
	public int countRunning() {
		int i = 0;
		for (Operation operation : tasks) {
			if (operation.getStatus() == OperationStatus.RUNNING) {
				++i;
			}
		}
		return i;
	}

	public int countRunningRoots() {
		int i = 0;
		for (Operation operation : tasks) {
			if (operation.getStatus() == OperationStatus.RUNNING && operation.parent == null) {
				++i;
			}
		}
		return i;
	}

	/**
	 * Returns a copy, so callers cannot change the manager's list.
	 */
	public List getTasks() {
		return new ArrayList<>(tasks);
	}

	public void addChangeListener(Runnable runnable) {
		changeListeners.add(runnable);
	}

	private void fireChanged() {
		for (Runnable runnable : changeListeners) {
			runnable.run();
		}
	}

	/**
	 * Matches delegates by identity, not equals.
	 */
	public void resetDelegate(TaskListener bgListener) {
		for (Operation operation : tasks) {
			if (operation.getDelegate() == bgListener) {
				operation.clearDelegate();
			}
		}
	}

	public void removeOperation(Operation operation) {
		host.removeOperation(operation);
		operation.clearDelegate();
		tasks.remove(operation);
		fireChanged();
	}
}
