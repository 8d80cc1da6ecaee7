/*
 * Base for the update dialogs that show a read-only message under a header that each subclass
 * supplies. createDialogArea builds a one-column composite, calls createHeader, and then adds the
 * message area. The update manager and message are stored as protected fields, and the button
 * listeners in this package reach them through the dialog.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.online.updates.UpdateManager;

public abstract class AbstractUpdateDialog extends Dialog {

	protected UpdateManager updateManager;
	protected String message;

	public AbstractUpdateDialog(Shell shell, UpdateManager updateManager, String message) {
		super(shell);
		this.updateManager = updateManager;
		this.message = message;
	}

	public void create() {
		super.create();
	}

	// Made public so the button listeners of this package can set the result
	@Override
	public void setReturnCode(int code) {
		super.setReturnCode(code);
	}

	@Override
	protected Control createDialogArea(Composite aparent) {
		Composite parent = (Composite) super.createDialogArea(aparent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder
				.fillBoth()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		composite.setLayout(GridLayoutBuilder
				.newCompactLayout()
				.numColumns(1)
				.equalWidth(false)
				.build());

		// In the one-column grid, the header's controls must be created before the message area so
		// that they appear above it.
		createHeader(composite);

		createMessageArea(composite);

		return parent;
	}

	private void createMessageArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder
				.newCompactLayout()
				.numColumns(1)
				.margins(0, 0, 5, 0)
				.build());
		composite.setLayoutData(GridDataBuilder
				.fillBoth()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());

		// The text wraps, scrolls vertically and cannot be edited. It grabs extra space in both
		// directions, so resizing the dialog grows the message. message must not be null, because
		// SWT's setText rejects null.
		Text text = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text.setLayoutData(GridDataBuilder
				.newData()
				.grab(true, true)
				.build());
		text.setEditable(false);
		text.setText(message);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	protected abstract void createHeader(Composite parent);

}
