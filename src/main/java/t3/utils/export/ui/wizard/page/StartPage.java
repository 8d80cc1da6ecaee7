/*
 * First page of the export wizard. Its constructor copies a quick export's items and connection
 * into the shared state, and the title text depends on whether the export is quick. The page then
 * shows either one radio per export format or three radios for the source kind. A click writes the
 * choice into the state and refreshes the wizard's buttons, and the wizard's next-page routing
 * reads state.sourceType.
 */
package t3.utils.export.ui.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import t3.utils.export.ui.wizard.model.QuerySource;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * First page of the export wizard: the format (quick export of given items) or where the source
 * comes from (connection tree, or a query read from the clipboard).
 */
public class StartPage extends BaseWizardPage {

    private final ExportWizardState state;

    public StartPage(ExportWizardState state) {
        super("start_page");
        this.state = state;
        // Without input nothing is copied, and items come from the later source pages instead.
        if (state.input != null) {
            state.exportedItems.addAll(state.input.getItems());
            state.connectionId = state.input.getConnectionId();
        }
        setTitle("Export");
        // quickExport is read only here at construction, so it must be set before the page is
        // made.
        setDescription(state.quickExport ? "Choose the export format" : "Choose what to export");
    }

    @Override
    public void createPageContent(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        if (state.quickExport) {
            group.setText("Format");
            for (ExportFormat f : ExportFormat.values()) {
                // The radio for the format already in the state starts selected; JSON is the
                // state's default.
                radio(group, f.getDescriptionTitle(), state.format == f, () -> state.format = f);
            }
        } else {
            group.setText("Source");
            radio(group, "Connection tree items", state.sourceType == QuerySource.CONNECTION_TREE_ITEM,
                () -> state.sourceType = QuerySource.CONNECTION_TREE_ITEM);
            radio(group, "Aggregate query from the clipboard", state.sourceType == QuerySource.AGGREGATE_QUERY,
                () -> state.sourceType = QuerySource.AGGREGATE_QUERY);
            radio(group, "Find query from the clipboard", state.sourceType == QuerySource.FIND_QUERY,
                () -> state.sourceType = QuerySource.FIND_QUERY);
        }
    }

    private void radio(Composite parent, String text, boolean selected, Runnable onSelect) {
        Button b = new Button(parent, SWT.RADIO);
        b.setText(text);
        b.setSelection(selected);
        b.addListener(SWT.Selection, e -> {
            // SWT sends Selection to both the radio turned off and the one turned on, so only the
            // selected button writes its choice.
            if (b.getSelection()) {
                onSelect.run();
                // Refreshes Next and Finish so they reflect the new choice at once.
                getContainer().updateButtons();
            }
        });
    }
}
