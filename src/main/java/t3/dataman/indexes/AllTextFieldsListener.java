/*
 * Handles a button press that points the panel's field model at the all-text-fields entry and lets
 * the user pick fields in a picker dialog. On OK, it drops any index the index manager holds under
 * each picked field's name, then refreshes the panel and updates its buttons.
 */
package t3.dataman.indexes;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.SelectionDialog;

class AllTextFieldsListener extends SelectionAdapter {

    final IndexesPanel owner;

    AllTextFieldsListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.fieldModel.selectField(IndexFieldModel.ALL_TEXT_FIELDS);
        SelectionDialog sd = new FieldPickerDialog(owner.getShell(), owner.fieldModel);
        int answer = sd.open();
        // This runs on every dialog answer, so the model ends on the all-text-fields node whatever
        // the dialog returned.
        owner.fieldModel.setSelectedField(new FieldNode(IndexFieldModel.ALL_TEXT_FIELDS, FieldType.ALL_TEXT_FIELDS));
        // Only OK applies the selection; any other answer removes nothing but still
        // refreshes.
        if (answer == Window.OK) {
            List<FieldNode> fields = sd.getSelection();
            for (FieldNode d : fields) {
                String fieldName = d.getName();
                // hasIndex guards removeIndex, so a picked field that has no index is skipped.
                if (owner.indexManager.hasIndex(fieldName))
                    owner.indexManager.removeIndex(fieldName);
            }
        }
        owner.refresh();
        owner.updateButtons();
    }
} // AllTextFieldsListener
