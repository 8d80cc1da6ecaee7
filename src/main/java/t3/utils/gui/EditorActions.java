package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/** A tab whose result tabs the main window's actions (close, next, previous) work on. */
public interface EditorActions {
    /** The folder of result tabs while the results have the focus, else null. */
    CTabFolder getResultFolder();
}
