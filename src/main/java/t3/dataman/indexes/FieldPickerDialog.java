/*
 * Shows the model's candidate fields as a multi-select list, with the model's selected field
 * preselected. On OK it turns the chosen rows back into field nodes in the inherited selection.
 * Rows are added in the order of model.getFields(), so a row's index is also that field's index,
 * and the model must not change while the dialog is open.
 */
package t3.dataman.indexes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import t3.utils.document.FieldNode;
import t3.utils.gui.dialogs.SelectionDialog;

/**
 * Picks fields of the collection for an index definition; the model's selected field is
 * preselected.
 */
class FieldPickerDialog extends SelectionDialog<FieldNode>
{
    private final IndexFieldModel model;
    private List list;

    FieldPickerDialog(Shell parent, IndexFieldModel model)
    {
        super(parent);
        this.model = model;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Pick Fields");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        list = new List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 200;
        gd.widthHint = 260;
        list.setLayoutData(gd);
        for (FieldNode f : model.getFields()) {
            list.add(f.getName());
            // Compared by identity, so only the node the model holds as selected is preselected,
            // not another node with the same name.
            if (f == model.getSelectedField()) {
                list.select(list.getItemCount() - 1);
            }
        }
        return area;
    }

    @Override
    protected void okPressed()
    {
        // Emptied first so that only the rows selected now are returned.
        selection.clear();
        for (int i : list.getSelectionIndices()) {
            selection.add(model.getFields().get(i));
        }
        super.okPressed();
    }
}
