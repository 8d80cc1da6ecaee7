/*
 * Tracks one background task in a status tree: its state, progress, detail lines, log and
 * context-menu actions. Each TaskListener call is recorded locally, reported to the
 * OperationManager so the view refreshes, and then passed to an optional delegate listener. Each
 * child registers with its parent on construction. When the child starts, it can update the
 * parent's per-child progress. When it finishes, it reports to the parent, which finishes itself
 * once all its children have reported, unless FLAG_NO_FINISH_ON_CHILDREN is set. The first
 * progress call or log line moves a pending operation to running and schedules a timer that
 * refreshes its elapsed time.
 */
package t3.utils.background;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import t3.utils.ErrorMessages;
import t3.utils.Platform;
import t3.utils.ScanWriter;
import t3.utils.Stopwatch;
import t3.utils.TextUtils;
import t3.utils.analysis.Analysis;
import app.utils.docsview.ChangeKind;
import app.utils.docsview.Severity;
import app.utils.docsview.TaskListener;
import t3.utils.document.Document;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.ReportDialog;
import t3.utils.timer.Timers;

public class Operation implements TaskListener {
	/**
	 * The flag bits all sit above the lowest byte, which the constructor reads as the index of the
	 * selected detail line.
	 */
	public static final int FLAG_QUIET = 0x10000;
	public static final int FLAG_DEFAULT_LINE = 0x20000;
	public static final int FLAG_PROGRESS_PER_CHILD = 0x40000;
	public static final int FLAG_HIDE_STATUS = 0x80000;
	public static final int FLAG_NO_CANCEL = 0x100000;
	public static final int FLAG_NO_FINISH_ON_CHILDREN = 0x200000;

	/**
	 * Both are negative, and logLine treats any negative index as no detail line.
	 */
	public static final int NO_INDEX = -1;
	public static final int INVALID_INDEX = -2;

	/**
	 * Every entry that is accepted here is also forwarded to the parent's log.
	 */
	final StatusLog statusLog = new StatusLog(this);
	private final OperationManager manager;
	/**
	 * Gets each TaskListener call after local handling. When null, the forwarding methods do
	 * nothing and the getters fall back to defaults.
	 */
	private TaskListener delegate = null;
	private OperationStatus state = OperationStatus.PENDING;

	String label;
	/** the lines to display in the status */
	ArrayList<OperationDetail> lines = new ArrayList<>();
	private Function<String, Object> doneHandler;
	private Consumer<Throwable> errorHandler;
	private String doneText = "";
	private String errorText = "";
	/** the chosen line to display in the status anim */
	OperationDetail selectedLine = null;
	/**
	 * Always the last line, holding the elapsed or total time. defaultLineIndex records its
	 * position for updateElapsed.
	 */
	OperationDetail defaultLine = null;
	private int defaultLineIndex;
	/**
	 * Stays zero until start(), so an operation that finishes while still pending shows a total
	 * time of zero.
	 */
	private long startMillis = 0;
	private Duration elapsed;
	int flags;
	/** progress done so far */
	long progressDone = 0;
	/** total progress */
	long progressTotal = 0;
	List<Operation> subTasks = new ArrayList<>();
	Operation parent = null;
	int finishedChildren = 0;
	private Stopwatch stopwatch;
	private app.utils.docsview.Operation owner = null;
	/**
	 * When false, the manager's closeTaskTree skips this operation and its whole subtree.
	 */
	private boolean progressVisible = true;
	private boolean sticky = false;
	private boolean cancelable = true;
	private final List<Consumer<Menu>> menuActions = new ArrayList<Consumer<Menu>>();

	Operation(OperationManager manager, Operation parent, TaskListener delegate, Function<String, Object> doneHandler,
			Consumer<Throwable> errorHandler, String label, int flags, String... lines) {
		this.manager = manager;
		this.delegate = delegate;
		this.doneHandler = doneHandler;
		this.errorHandler = errorHandler;
		this.label = label;
		this.flags = flags;

        // The flags must already be set, because isStatusHidden reads them.
        stopwatch = new Stopwatch(isStatusHidden());
		// The low byte picks the selected line. With 0 the first line, if any, is selected. With
		// 0x20001 the second line is picked, but FLAG_DEFAULT_LINE then replaces it with an extra
		// blank line. An index with no matching line selects nothing.
		int selectedIndex = flags & 0xff;
		for (int i = 0; i < lines.length; ++i) {
			OperationDetail detail = new OperationDetail(this, this, lines[i]);
			this.lines.add(detail);
			if (selectedIndex == i) {
				this.selectedLine = detail;
			}
		}
		// optional extra line used as the selected line
		if ((flags & FLAG_DEFAULT_LINE) > 0) {
			this.selectedLine = new OperationDetail(this, this, "");
			this.lines.add(this.selectedLine);
		}
		// reserved line for the elapsed/total time
		this.defaultLine = new OperationDetail(this, this, "");
		this.lines.add(this.defaultLine);
		this.defaultLineIndex = this.lines.indexOf(this.defaultLine);
		
		// The enabler runs each time the menu is built, so the item is enabled only once the log
		// has entries.
		addMenuItem("Show status log...", () -> asyncExecOnUiThread(createShowStatusLogAction()), () -> !statusLog.isEmpty());
		
		// After this the parent's subTasks count includes this child, both for per-child progress
		// and for deciding when the parent finishes.
		this.parent = parent;
		if (parent != null) {
			parent.subTasks.add(this);
		}
	}

	public Runnable createShowStatusLogAction() {
		// Shows entries at NORMAL severity and above, with the icon chosen by the highest severity
		// logged.
		return () -> ReportDialog.open(manager.getHost().getShell(), "Report",
				getLogText(Severity.NORMAL),
				ReportDialog.options().icon(statusLog.getIconType()).heading("Status Log"));
	}

	public String getLogText(Severity minimumSeverity) {
		// Keeps entries whose severity value is at least the given one and joins their display
		// strings with newlines. An empty log gives an empty string.
		return String.join("\n", statusLog.stream()
				.filter(entry -> entry.severity.severity >= minimumSeverity.severity)
				.map(LogEntry::toDisplayString)
				.collect(Collectors.toList()));
	}

	public void setLabel(String label) {
		this.label = label;
	}

	boolean isQuiet() {
		return (flags & FLAG_QUIET) > 0;
	}

	boolean isStatusHidden() {
		return (flags & FLAG_HIDE_STATUS) > 0;
	}

	/** Whether the operation's own row shows the status after the label (no selected line). */
	boolean isShowLabelDetail() {
		return selectedLine == null && !isStatusHidden();
	}

	/** Whether the selected detail line shows the status after its text. */
	boolean isShowDetailInLabel() {
		return selectedLine != null && !isStatusHidden();
	}

	boolean isRemovable() {
		// False only for a finished operation that has FLAG_NO_FINISH_ON_CHILDREN. An unfinished
		// operation is always removable.
		return !isFinished() || (flags & FLAG_NO_FINISH_ON_CHILDREN) <= 0;
	}

	boolean hasNoCancelFlag() {
		return (flags & FLAG_NO_CANCEL) > 0;
	}

	public boolean isFinished() {
		return state == OperationStatus.DONE || state == OperationStatus.ERROR;
	}

	public void clearDelegate() {
		delegate = null;
	}

	public TaskListener getDelegate() {
		return delegate;
	}

	public OperationStatus getStatus() {
		return state;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean hasFailedDescendant() {
		// Depth-first search that stops at the first descendant in ERROR.
		for (Operation o : this.subTasks) {
			if (o.state == OperationStatus.ERROR || o.hasFailedDescendant()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasWarnings() {
		// A WARNING or ERROR in this log is enough. Because StatusLog forwards entries upward, a
		// child's warnings normally already appear here too.
		switch (statusLog.maxSeverity()) {
			case ERROR:
			case WARNING:
				return true;

			default:
				return subTasks.stream().anyMatch(Operation::hasWarnings);
		}
	}

	void onChildStarted(Operation childTask) {
		if ((flags & FLAG_PROGRESS_PER_CHILD) > 0) {
			// Shows finished children over all children, for example 2 of 5, and also starts this
			// operation if it is still pending.
			progress(finishedChildren, subTasks.size());
		}
	}

	/**
	 * Each child calls this once, because done() and error() return early once finished. The
	 * parent ends as done only if no direct child ended in ERROR; with FLAG_NO_FINISH_ON_CHILDREN
	 * it is left for its creator to finish.
	 */
	void onChildFinished(Operation childTask) {
		this.finishedChildren++;
		if ((flags & FLAG_PROGRESS_PER_CHILD) > 0) {
			progress(finishedChildren, subTasks.size());
		}
		// Only the count is compared, so the order in which children finish does not matter.
		if (finishedChildren >= subTasks.size() && (flags & FLAG_NO_FINISH_ON_CHILDREN) <= 0) {
			// Only direct children are checked. A failed grandchild normally shows up here as a
			// failed child.
			if (subTasks.stream().noneMatch((o) -> o.getStatus().equals(OperationStatus.ERROR))) {
				done();
			} else {
				// The status text then reads "failed", which is the message of this exception.
				error("", new Exception("failed"));
			}
		}
	}

	public void setDoneHandler(Function doneHandler) {
		this.doneHandler = doneHandler;
	}

	public void setErrorHandler(Consumer errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public app.utils.docsview.Operation getOwner() {
		return owner;
	}

	@Override
	public void setOwner(app.utils.docsview.Operation owner) {
		this.owner = owner;
	}

	@Override
	public boolean isOwnedBy(app.utils.docsview.Operation operation) {
		return operation.equals(owner)
				&& (delegate == null || delegate.isOwnedBy(operation));
	}

	@Override
	public void done() {
		// The entry is logged before the finished check, so a repeated call logs again, but the
		// entry set keeps a single "Done".
		statusLog.addEntry(new LogEntry("Done", Severity.NORMAL));
		// Returning here makes the handlers, the delegate and the parent act only on the first
		// done or error call.
		if (isFinished()) {
			return;
		}

		state = OperationStatus.DONE;
		updateTiming();
		// Fills progress to its total and notifies the manager. State is already DONE here, so
		// start() is not triggered.
		progress(progressTotal, progressTotal);
		if (doneHandler != null) {
			doneHandler.apply("");
		}
		if (delegate != null) {
			delegate.done();
		}
		if (parent != null) {
			// The parent is told last, and it may finish in turn, which cascades up the tree.
			parent.onChildFinished(this);
		}
	}

	@Override
	public void done(String title, String message) {
		done(title, message, false);
	}

	@Override
	public void done(String title, String message, boolean async) {
		// An empty message is not logged at NORMAL severity. doneText stays empty, and the status
		// then reads "done".
		statusLog.addEntry(new LogEntry(message, Severity.NORMAL));
		if (isFinished()) {
			return;
		}

		state = OperationStatus.DONE;
		this.doneText = message;
		updateTiming();
		progress(progressTotal, progressTotal);
		if (doneHandler != null) {
			doneHandler.apply(message);
		}
		if (delegate != null) {
			delegate.done(title, message, async);
		}
		if (parent != null) {
			parent.onChildFinished(this);
		}
	}

	@Override
	public void error(String message, Throwable throwable) {
		// The headline may be null, and getStatusText then shows an empty string.
		String headline = throwable.getMessage();
		// The log gets the fully formatted error, while errorText keeps only the headline.
		statusLog.addEntry(new LogEntry(ErrorMessages.format("", throwable), Severity.ERROR));
		if (isFinished()) {
			return;
		}

		state = OperationStatus.ERROR;
		errorText = headline;
		updateTiming();
		// Unlike done(), progress is left where it was, so the manager is notified directly.
		manager.notifyChanged(this);
		if (errorHandler != null) {
			errorHandler.accept(throwable);
		}
		if (delegate != null) {
			delegate.error(message, throwable);
		}
		if (parent != null) {
			parent.onChildFinished(this);
		}
	}

	@Override
	public void progress(long done, long total) {
		// The first progress call starts the clock and the refresh timer.
		if (state == OperationStatus.PENDING) {
			start();
		}
		if (delegate != null) {
			delegate.progress(done, total);
		}
		this.progressDone = done;
		this.progressTotal = total;
		manager.notifyChanged(this);
	}

	private void start() {
		// Resets elapsed time to zero and schedules a StatusRefresher. A parent with per-child
		// progress is then updated, and if it is still pending it starts too.
		state = OperationStatus.RUNNING;
		startMillis = System.currentTimeMillis();
		updateElapsed(Duration.ofMillis(0));

		Timers.schedule(new StatusRefresher(this));
		if (parent != null) {
			parent.onChildStarted(this);
		}
	}

	public String getStatusText() {
		if (state == OperationStatus.DONE) {
			// Newlines become spaces so the text fits on one row.
			return Strings.isNullOrEmpty(doneText) ? "done" : doneText.replaceAll("\n", " ");
		} else if (state == OperationStatus.ERROR) {
			return Strings.isNullOrEmpty(errorText) ? "" : errorText.replaceAll("\n", " ");
		} else if (state == OperationStatus.PENDING) {
			return "pending  " + stopwatch.elapsedText();
		} else if (hasNoCancelFlag()) {
			return "running  " + stopwatch.elapsedText();
		} else {
			return stopwatch.progressText(progressDone, progressTotal);
		}
	}

	/**
	 * Updates the display of (Total|Elapsed) time on the default detail line.
	 */
	final void updateTiming() {
		updateElapsed(null);
	}

	private void updateElapsed(Duration updatedValue) {
		// Gives zero before start, the passed value if there is one, or the time measured from
		// startMillis. For example, started at 10000 and called with null at 12500 gives 2500 ms.
		// Finished operations label the time Total, others Elapsed.
		long elapsedMillis = startMillis == 0 ? 0
				: updatedValue == null
						? (System.currentTimeMillis() - startMillis)
						: updatedValue.toMillis();
		elapsed = Duration.ofMillis(elapsedMillis);
		String text = String.format("%s %s",
				(state == OperationStatus.DONE || state == OperationStatus.ERROR ? "Total" : "Elapsed") + " time:",
				TextUtils.formatDuration(elapsed, state == OperationStatus.DONE || state == OperationStatus.ERROR));
		lines.get(defaultLineIndex).text = text;
		manager.notifyTextChanged(this, text);
	}

	public Duration getElapsed() {
		return elapsed;
	}

	public boolean isProgressVisible() {
		return progressVisible;
	}

	@Override
	public void logLine(String message, int index, Severity severity) {
		statusLog.addEntry(new LogEntry(message, severity));
		// The message is logged in every case; only a valid index also replaces that detail line's
		// text.
		if (index >= 0 && index < lines.size()) {
			lines.get(index).text = message;
		}
		// Logging counts as activity, so it starts a pending operation the same way progress does.
		if (state == OperationStatus.PENDING) {
			start();
		}
		manager.notifyChanged(this);
		if (delegate != null) {
			delegate.logLine(message, index, severity);
		}
	}

	@Override
	public boolean isDisposed() {
		if (delegate != null) {
			// Without a delegate the operation never reports itself disposed.
			return delegate.isDisposed();
		}
		return false;
	}

	@Override
	public void asyncExecOnUiThread(Runnable runnable) {
		if (delegate != null) {
			delegate.asyncExecOnUiThread(runnable);
		} else {
			// Without a delegate the runnable goes to the host's SWT display.
			manager.getHost().getDisplay().asyncExec(runnable);
		}
	}

	@Override
	public void report(String message, String logText, Throwable e) {
		if (delegate != null) {
			delegate.report(message, logText, e);
		}
	}

	@Override
	public void output(String prefix, String script) {
		if (delegate != null) {
			delegate.output(prefix, script);
		}
	}
	
	@Override
	public void documentOpened(FieldNode doc) {
		if (delegate != null) {
			delegate.documentOpened(doc);
		}
	}

	@Override
	public void documentChanged(FieldNode doc, ChangeKind kind) {
		if (delegate != null) {
			delegate.documentChanged(doc, kind);
		}
	}

	@Override
	public void documentClosed(FieldNode doc) {
		if (delegate != null) {
			delegate.documentClosed(doc);
		}
	}

	@Override
	public void documentFailed(FieldNode doc, Object bitSet, Throwable e) {
		if (delegate != null) {
			delegate.documentFailed(doc, bitSet, e);
		}
	}

	@Override
	public void documentFailed(FieldNode doc, String message, Throwable e) {
		if (delegate != null) {
			delegate.documentFailed(doc, message, e);
		}
	}

	@Override
	public void documentRemoved(DocumentTree doc) {
		if (delegate != null) {
			delegate.documentRemoved(doc);
		}
	}

	@Override
	public void flush() {
		if (delegate != null) {
			delegate.flush();
		}
	}

	@Override
	public void documentMoved(DocumentTree from, DocumentTree to) {
		if (delegate != null) {
			delegate.documentMoved(from, to);
		}
	}

	@Override
	public void scanned(ScanWriter scanWriter, boolean stopScan) {
		if (delegate != null) {
			delegate.scanned(scanWriter, stopScan);
		}
	}

	@Override
	public void documentLoaded(DocumentTree doc) {
		if (delegate != null) {
			delegate.documentLoaded(doc);
		}
	}

	@Override
	public Document getDocument() {
		if (delegate != null) {
			return delegate.getDocument();
		}
		// Falls back to an empty document, whereas getAnalysis falls back to null.
		return Document.empty();
	}

	@Override
	public Analysis getAnalysis() {
		if (delegate != null) {
			return delegate.getAnalysis();
		}
		return null;
	}

	/**
	 * Whether dismissing this operation also dismisses its parent.
	 */
	public boolean isSticky() {
		return sticky;
	}

	public Operation makeSticky() {
		this.sticky = true;
		return this;
	}

	public Operation setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public Operation setProgressVisible(boolean progress) {
		this.progressVisible = progress;
		return this;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	/**
	 * Menu actions hold Consumer objects for populating a child-{@link Menu}.
	 * 
	 * @see #addMenuItem(String, Runnable, Supplier)
	 */
	public void addMenuAction(Consumer<Menu> action) {
		if (action != null) {
			menuActions.add(action);
		}
	}

	void populateMenu(Menu parent) {
		// The constructor always adds the status-log action, so in practice a separator always
		// precedes the items.
		if (!menuActions.isEmpty()) {
			new MenuItem(parent, SWT.SEPARATOR);
		}
		menuActions.forEach(menuAction -> menuAction.accept(parent));
	}

	/**
	 * Adds a menu item running the given action; the enabler decides whether the
	 * item is enabled.
	 */
	public void addMenuItem(String text, Runnable action, Supplier enabler) {
		if (action == null) {
			return;
		}
		// A new item is built on each populate, so its text and enabled state reflect the moment
		// the menu is shown.
		addMenuAction((Menu parent) -> {
			ActionMenuItem item = new ActionMenuItem(parent, SWT.PUSH);
			item.setText(text);
			item.refresh();
			item.addSelectionListener(new MenuAction(this, action));
			// A null enabler leaves the item enabled. Otherwise the supplier's result is cast to
			// boolean.
			item.setEnabled(enabler == null || (boolean) enabler.get());
		});
	}

	/**
	 * Adds a menu item that is only enabled once this operation has finished.
	 */
	public void addFinishedMenuItem(String text, Runnable action) {
		addMenuItem(text, action, this::isFinished);
	}

	private static boolean isNautilusInstalled() {
		// Splits PATH on the platform separator and checks each directory for an entry named
		// nautilus.
		return Stream.of(System.getenv("PATH")
				.split(Pattern.quote(File.pathSeparator)))
				.map(Paths::get)
				.anyMatch(path -> Files.exists(path.resolve("nautilus")));
	}

	/**
	 * Adds a menu item revealing the given path in the platform file browser.
	 */
	public void addRevealMenuItem(Path path) {
		addFinishedMenuItem(
				Platform.isMac() ? "Reveal in Finder..." : "Open in File Explorer...",
				createRevealAction(path));
	}

	/**
	 * Adds a menu item revealing the given log path in the platform file browser.
	 */
	public void addRevealLogMenuItem(Path path) {
		addFinishedMenuItem(
				Platform.isMac() ? "Reveal Log in Finder..." : "Open Log in File Explorer...",
				createRevealAction(path));
	}

	/**
	 * @param path filepath to reveal in platform explorer
	 */
	public static Runnable createRevealAction(Path path) {
		try {
			// Fallback target for Program.launch: the path itself if it is a directory, else its
			// parent directory. If computing it throws, for example for a path with no parent, a
			// warning is logged and null is returned, so addMenuItem adds no item.
			final String uri = (path.toFile().isDirectory() && !path.toFile().isFile())
					? path.toString()
					: path.normalize().getParent().toString();

			return () -> {
				Logger.debug("Reveal in Finder: {0}", new Object[] { path });
				String[] cmd = null;
				// macOS reveals with open -R, and Windows gets one command string for explorer
				// with /select. On Linux, nautilus is used only when found on PATH. Anything else
				// launches the fallback.
				if (Platform.isMac()) {
					cmd = new String[] { "open", "-R", path.toAbsolutePath().toString() };
				} else if (Platform.isWindows()) {
					cmd = new String[] {
							String.format("explorer.exe /select,\"%s\"", path.toAbsolutePath().toString()) };
				} else if (Platform.isLinux() && isNautilusInstalled()) {
					cmd = new String[] { "nautilus", path.toAbsolutePath().toString() };
				}

				if (cmd == null || cmd.length <= 0) {
					Program.launch(uri);
				} else {
					try {
						// A single-element command goes to Runtime.exec as one string, which exec
						// splits on whitespace.
						if (cmd.length == 1) {
							Runtime.getRuntime().exec(cmd[0]);
						} else {
							Runtime.getRuntime().exec(cmd);
						}
					} catch (Exception e) {
						// fallback
						Program.launch(uri);
					}
				}
			};
		} catch (Exception e) {
			Logger.warn(e);
			return null;
		}
	}
}
