package t3.utils.swt;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/** The tab folder holding a script's result tabs. */
public class ResultTabFolder extends CTabFolder {
    public ResultTabFolder(Composite parent, int style) {
        // Adds no behaviour; style bits pass straight to CTabFolder.
        super(parent, style);
    }
}
