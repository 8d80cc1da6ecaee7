/*
 * Demo button that collects the start offset of every line except the first and passes those
 * offsets to the editor as separator-line positions.
 */
package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The demo window's button: draws a separator line above each line after the first.
 */
class SeparatorLinesButtonListener extends SelectionAdapter {
    final StyledTextEditor editor;

    SeparatorLinesButtonListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        StyledText text = editor.sourceViewer.getTextWidget();
        List<Integer> starts = new ArrayList<>();
        for (int i = 1; i < text.getLineCount(); i++) {
            starts.add(text.getOffsetAtLine(i));
        }
        editor.setSeparatorLines(starts);
    }
}
