/*
 * A wizard page shown when clipboard content cannot be parsed. It draws the common header, then a
 * large cross icon above a centered message. It has no inputs and changes no wizard state.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.Images;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class ClipboardErrorPage extends BaseWizardPage {

    public ClipboardErrorPage() {
        super("clipboard_error_page");
        setTitle("Reading from clipboard");
        setDescription("DataDesk could not parse the contents of your clipboard");
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
        content.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The icon is bottom-aligned in a cell that grabs space, and the text below is
        // top-aligned, so the two meet near the vertical middle.
        Label largeIcon = new Label(content, SWT.NONE);
        largeIcon.setImage(Images.get(ImageKey.LargeCross));
        largeIcon.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.BOTTOM).build());

        // The text area is added to parent rather than content, which makes it a sibling of the
        // margined area; the two split the spare height.
        Composite textArea = new Composite(parent, SWT.NONE);
        textArea.setLayout(GridLayoutBuilder.create().spacing(0, 0).marginSize(0, 0).build());
        textArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label instructionLabel = new Label(textArea, SWT.NONE);
        instructionLabel.setText("No usable data found in the clipboard");
        instructionLabel.setLayoutData(
            GridDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());

        // The whole parent, header included, becomes the page's control.
        setControl(parent);
    }
}
