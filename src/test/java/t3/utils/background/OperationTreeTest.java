/*
 * Drives OperationManager and the SWT OperationTree that shows its tasks in a real shell. It
 * checks rows, context menus, clipboard copy, removal by key and the rules operations follow. Each
 * test builds tasks and subtasks through the manager and changes them with progress, logLine,
 * done, error or cancel. It then reads back the status, the log entries or the tree items.
 */
package t3.utils.background;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.docsview.Severity;

/** The operations tree and the rules of operations (status log, finishing, cancel). */
class OperationTreeTest {

    Display display;
    Shell shell;
    OperationManager manager;
    OperationTree tree;

    @BeforeEach
    void setUp() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        // The lambda reads the manager field when it runs, after the field is assigned, so a
        // removal request goes straight back into removeOperation.
        manager = new OperationManager(op -> manager.removeOperation(op));
        tree = new OperationTree(shell, manager);
        // The tree takes the manager in its constructor and the manager takes the tree as its
        // host, so the link is made in two steps.
        manager.setHost(tree);
        shell.setSize(600, 400);
        shell.open();
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    /**
     * Dispatches SWT events until the condition holds or ten seconds pass, sleeping while no event
     * is queued; the caller asserts the outcome itself.
     */
    private void spinUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Selects the item, fills a fresh pop-up menu the way the tree does, and returns the item
     * labels; separators come back as empty strings.
     */
    private List<String> menuTexts(TreeItem selected) {
        tree.tree.setSelection(selected);
        Menu menu = new Menu(shell, SWT.POP_UP);
        tree.populateMenu(menu);
        return Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList());
    }

    @Test
    void treeShowsRowsAndActsOnThem() {
        Operation root = manager.createTask(null, null, null, "Export", 0);
        Operation child = manager.createSubTask(root, null, null, null, "orders", Operation.FLAG_DEFAULT_LINE);
        child.progress(3, 10);

        TreeItem rootItem = tree.tree.getItem(0);
        assertTrue(rootItem.getText().startsWith("Export pending"), rootItem.getText());
        TreeItem childItem = rootItem.getItem(0);
        assertEquals("orders", childItem.getText());
        // progress(3, 10) shows done/total with the percentage, 3 of 10 giving 30%.
        assertEquals("3/10 (30%)", childItem.getItem(0).getText());
        assertEquals("Elapsed time: 0:00", childItem.getItem(1).getText());

        // While the child runs, the menu offers Cancel bound to Delete; once it is finished,
        // Remove takes that place and the separator before it goes away.
        assertEquals(List.of("Co&py", "Copy &All", "", "&Cancel\tDelete", "", "Show status log..."), menuTexts(childItem));
        tree.copyAll();
        Clipboard clipboard = new Clipboard(display);
        String copied = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        // copyAll puts each row's text on its own line, so the child's label and its progress row
        // appear as consecutive lines.
        assertTrue(copied.contains("Export pending") && copied.contains("\norders\n3/10 (30%)\n"), copied);

        // Finishing the only child also finishes the root, and the child's first detail row
        // switches from progress to the summary message.
        child.done("Export", "10 documents exported");
        assertEquals("10 documents exported", childItem.getItem(0).getText());
        assertEquals("Total time:", childItem.getItem(1).getText().substring(0, 11));
        assertEquals(OperationStatus.DONE, root.getStatus());
        assertEquals(List.of("Co&py", "Copy &All", "&Remove\tDelete", "", "Show status log..."), menuTexts(childItem));

        // double-click on a detail row opens the status log
        String[] title = new String[1];
        // The status log opens in a second shell; this timer, set before the double-click, records
        // that shell's title and closes it so the test can continue.
        display.timerExec(300, () -> {
            for (Shell s : display.getShells()) {
                if (s != shell) {
                    title[0] = s.getText();
                    s.close();
                }
            }
        });
        tree.tree.setSelection(childItem.getItem(0));
        tree.tree.notifyListeners(SWT.MouseDoubleClick, new Event());
        spinUntil(() -> title[0] != null);
        assertEquals("Report", title[0]);

        // Del removes the finished root with its child
        tree.tree.setSelection(rootItem);
        Event del = new Event();
        del.keyCode = SWT.DEL;
        tree.tree.notifyListeners(SWT.KeyDown, del);
        assertEquals(0, tree.tree.getItemCount());
        assertEquals(1, manager.getTasks().size());
    }

    @Test
    void statusLogDropsDuplicatesAndCopiesToAncestors() {
        Operation root = manager.createTask(null, null, null, "Export", 0);
        // The log calls below show the rules. A repeated message at the same severity is kept
        // once, and the same text at another severity is kept. An empty message is dropped. Each
        // entry is copied to every ancestor with the names on the way down put in front.
        Operation child = manager.createSubTask(root, null, null, null, "orders", 0, "line");
        Operation part = manager.createSubTask(child, null, null, null, "part", 0);
        child.logLine("slow", 0, Severity.WARNING);
        child.logLine("slow", 0, Severity.WARNING);
        child.logLine("slow", 0, Severity.NORMAL);
        part.logLine("", 0, Severity.NORMAL);
        part.logLine("read", 0, Severity.NORMAL);

        assertEquals(List.of("slow", "slow", "part - read"), messages(child, Severity.NORMAL));
        assertEquals(List.of("slow"), messages(child, Severity.WARNING));
        assertEquals(List.of("orders - slow", "orders - slow", "orders - part - read"), messages(root, Severity.NORMAL));
        // Warnings travel up with the copies, so the root reports them while part, which logged
        // only normal lines, does not.
        assertTrue(root.hasWarnings());
        assertFalse(part.hasWarnings());
    }

    /**
     * Keeps the entries whose numeric severity is at or above the given minimum and returns their
     * messages.
     */
    private static List<String> messages(Operation op, Severity min) {
        return op.statusLog.stream().filter(e -> e.severity.severity >= min.severity)
                .map(e -> e.message).collect(Collectors.toList());
    }

    @Test
    void parentFinishesWhenAllChildrenFinish() {
        // With FLAG_PROGRESS_PER_CHILD the parent counts finished children as progress, here 1 of
        // 2 after a is done.
        Operation root = manager.createTask(null, null, null, "Copy", Operation.FLAG_PROGRESS_PER_CHILD);
        Operation a = manager.createSubTask(root, null, null, null, "a", 0);
        Operation b = manager.createSubTask(root, null, null, null, "b", 0);
        a.done();
        assertEquals(OperationStatus.RUNNING, root.getStatus());
        assertEquals(1, root.progressDone);
        assertEquals(2, root.progressTotal);
        b.done();
        assertEquals(OperationStatus.DONE, root.getStatus());

        Operation failing = manager.createTask(null, null, null, "Import", 0);
        Operation c = manager.createSubTask(failing, null, null, null, "c", 0);
        Operation d = manager.createSubTask(failing, null, null, null, "d", 0);
        // A failed child does not finish the parent while a sibling is still open; once d is done,
        // the parent ends as ERROR because a descendant failed.
        c.error("c", new Exception("bad input"));
        assertFalse(failing.isFinished());
        d.done();
        assertEquals(OperationStatus.ERROR, failing.getStatus());
        assertTrue(failing.hasFailedDescendant());
    }

    @Test
    void cancellingPendingChildFailsItAndRemovesIt() {
        Operation root = manager.createTask(null, null, null, "Dump", 0);
        Operation pending = manager.createSubTask(root, null, null, null, "pending", 0);
        Operation running = manager.createSubTask(root, null, null, null, "running", 0);
        running.progress(1, 2);

        // Cancelling a child that has not started marks it ERROR with a Cancelled log line and
        // drops it from the manager's tasks, while the root stays open.
        manager.cancelOperation(pending);
        assertEquals(OperationStatus.ERROR, pending.getStatus());
        assertTrue(pending.getLogText(Severity.ERROR).endsWith("Cancelled"));
        assertFalse(manager.getTasks().contains(pending));
        assertEquals(1, tree.tree.getItem(0).getItemCount() - 1);
        assertFalse(root.isFinished());

        // The remaining child succeeds, but the cancelled one counts as failed, so the root ends
        // as ERROR.
        running.done();
        assertEquals(OperationStatus.ERROR, root.getStatus());
    }

    @Test
    void parentLeftOpenByFlagLogsWithoutLineAndIsRemovedOnNotice() {
        // FLAG_NO_FINISH_ON_CHILDREN keeps the root open after its only child is done, so it is
        // logged to and removed by explicit calls.
        Operation root = manager.createTask(null, null, null, "Dump", Operation.FLAG_NO_FINISH_ON_CHILDREN);
        Operation child = manager.createSubTask(root, null, null, null, "a", 0);
        child.done();
        assertFalse(root.isFinished());
        root.logLine("all parts written", Operation.NO_INDEX, Severity.NORMAL);
        assertTrue(root.getLogText(Severity.NORMAL).endsWith("all parts written"));
        // notifyRemoved takes the root out of the tree even though it never finished.
        manager.notifyRemoved(root);
        assertEquals(0, tree.tree.getItemCount());
    }
}
