package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * The find/replace bar of an editor: it counts the matches of the search text as it is typed,
 * steps through them (Enter, F3, Shift+F3) and replaces one or all; it hides itself when
 * closed (Escape).
 */
public class FindReplaceBar extends Composite {
    private final SearchableText owner;
    private final Text searchField;
    private final Text replaceField;
    private final Button caseButton;
    private final Label status;
    private boolean active;
    private int matchCount;
    private int current = -1;

    /** Creates the hidden bar at the top of the owner's composite. */
    public FindReplaceBar(Composite parent, int style, SearchableText owner) {
        super(parent, style);
        this.owner = owner;
        // Six columns: the find row is label, field, Match case, <, > and status; the replace row
        // follows it.
        setLayout(new GridLayout(6, false));
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // While hidden, the bar takes no room in the parent's grid; setFindBarActive clears
        // exclude when it is shown.
        data.exclude = true;
        setLayoutData(data);
        setVisible(false);

        new Label(this, SWT.NONE).setText("Find:");
        searchField = new Text(this, SWT.BORDER | SWT.SEARCH);
        searchField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchField.addModifyListener(e -> refreshMatches());
        caseButton = new Button(this, SWT.CHECK);
        caseButton.setText("Match case");
        caseButton.addSelectionListener(onClick(() -> refreshMatches()));
        button("<", () -> step(-1));
        button(">", () -> step(1));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        new Label(this, SWT.NONE).setText("Replace:");
        replaceField = new Text(this, SWT.BORDER);
        replaceField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        replaceField.setEnabled(owner.isEditable());
        // Replacing is offered only on editable text; otherwise the field and both Replace buttons
        // stay disabled.
        button("Replace", this::replaceCurrent).setEnabled(owner.isEditable());
        button("Replace All", () -> owner.replaceAllMatches(replaceField.getText())).setEnabled(owner.isEditable());
        button("Close", owner::closeFindBar);

        // Enter in the search field goes to the next match.
        searchField.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                step(1);
            }
        });
        searchField.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                // Consumed here so Escape does not also close the surrounding dialog; it cancels
                // the find instead.
                e.doit = false;
                owner.cancelFindBar();
            }
        });
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(onClick(action));
        return button;
    }

    private static SelectionAdapter onClick(Runnable action) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        };
    }

    /**
     * Shows or hides the bar. Shown, it takes a one-line selection as search text, and unless
     * polite it takes the focus.
     */
    public void setFindBarActive(boolean active, boolean polite) {
        this.active = active;
        ((GridData) getLayoutData()).exclude = !active;
        setVisible(active);
        // Both the layout data and the visibility changed, so the parent must lay out all its
        // children again.
        getParent().layout(true, true);
        if (active) {
            String selected = owner.getSelectedText();
            // An empty or multi-line selection leaves the previous search text in place.
            if (!selected.isEmpty() && !selected.contains("\n")) {
                searchField.setText(selected);
            }
            if (!polite) {
                searchField.setFocus();
                searchField.selectAll();
            }
        } else {
            getParent().setFocus();
        }
    }

    /** Counts the matches of the search text again and selects the first. */
    public void refreshMatches() {
        // A closed bar counts nothing; matchCount and current keep their last values.
        if (!active) {
            return;
        }
        // An empty search text counts as no matches without asking the owner.
        matchCount = getSearchText().isEmpty() ? 0 : owner.findAll(getSearchText(), isCaseSensitive(), false);
        // Reset to -1 so that step(1) lands on the first match, index 0.
        current = -1;
        step(1);
    }

    private void step(int direction) {
        if (matchCount > 0) {
            // Wraps both ways; adding matchCount keeps the value non-negative. With 5 matches,
            // going back from 0 gives 4 and going forward from 4 gives 0.
            current = (current + direction + matchCount) % matchCount;
            // The owner refuses when its matches changed since the count; all matches are then
            // counted again.
            if (!owner.selectMatch(current)) {
                refreshMatches();
                return;
            }
        }
        status.setText(matchCount == 0 ? (getSearchText().isEmpty() ? "" : "No matches")
                : (current + 1) + " of " + matchCount);
        layout(new Control[]{status});
    }

    private void replaceCurrent() {
        if (current < 0) {
            return;
        }
        int index = current;
        owner.replaceMatch(index, replaceField.getText());
        matchCount = owner.findAll(getSearchText(), isCaseSensitive(), false);
        // Points one before the match that now holds the replaced one's place, so step(1) selects
        // it. With 5 matches, replacing index 2 leaves 4 and selects index 2; replacing index 4
        // wraps to 0; with none left, current stays -1.
        current = Math.min(index, matchCount) - 1;
        step(1);
    }

    /** Whether the bar is open and shown. */
    public boolean isFindBarVisible() {
        // Open but not visible when the bar or one of its parents is hidden.
        return active && isVisible();
    }

    /** Whether the bar is open. */
    public boolean isFindBarActive() {
        return active;
    }

    /** Closes the bar and gives the focus back to the text. */
    public void closeFindBar() {
        setFindBarActive(false, true);
    }

    /** Closes the bar and drops the found selection. */
    public void cancelFindBar() {
        closeFindBar();
        owner.clearSelection();
    }

    /** Searches again, e.g. after the text was changed by Replace All. */
    public void searchAgain() {
        refreshMatches();
    }

    /** The search text. */
    public String getSearchText() {
        return searchField.getText();
    }

    /** Whether the search matches case. */
    public boolean isCaseSensitive() {
        return caseButton.getSelection();
    }

    /** Copies the selection of the bar's focused field. */
    public void copy() {
        (replaceField.isFocusControl() ? replaceField : searchField).copy();
    }

    /** Pastes into the bar's focused field. */
    public void paste() {
        (replaceField.isFocusControl() ? replaceField : searchField).paste();
    }

    /** Adds Find/Replace, and while open Find Next and Find Previous, to the menu. */
    public void addMenuItems(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        // These accelerators are only shown in the text; the keys reach the bar through handleKey.
        item(menu, "&Find/Replace...", SWT.MOD1 + 'F', () -> owner.setFindBarActive(true, false));
        // Next and Previous are listed only while the bar is open.
        if (active) {
            item(menu, "Find &Next", SWT.F3, () -> step(1));
            item(menu, "Find Pre&vious", SWT.SHIFT + SWT.F3, () -> step(-1));
        }
    }

    private static void item(Menu menu, String text, int accelerator, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text + '\t' + LegacyActionTools.convertAccelerator(accelerator));
        item.addSelectionListener(onClick(action));
    }

    /** Handles Ctrl+F, F3, Shift+F3 and Escape; true when the key was used. */
    public boolean handleKey(int keyCode, int stateMask) {
        // Masked so that only Shift, Ctrl, Alt and Command count, not the mouse-button bits.
        int modifiers = stateMask & SWT.MODIFIER_MASK;
        // Only exactly MOD1+F is handled; with Shift or Alt added, the key is left to others.
        if (modifiers == SWT.MOD1 && (keyCode == 'f' || keyCode == 'F')) {
            owner.setFindBarActive(true, false);
            return true;
        }
        if (active && keyCode == SWT.F3) {
            // Shift+F3 goes back; F3 with any other modifiers goes forward.
            step(modifiers == SWT.SHIFT ? -1 : 1);
            return true;
        }
        if (active && keyCode == SWT.ESC) {
            owner.cancelFindBar();
            return true;
        }
        return false;
    }
}
