package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Draws a separator annotation as a horizontal line across the top of its line.
 */
public class SeparatorLineStrategy implements AnnotationPainter.IDrawingStrategy {
    /** The line colour when the theme gives none. */
    public static final RGB DEFAULT_COLOR = new RGB(192, 192, 192);

    @Override
    public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
        // The annotation may point past the end after the text shrank; nothing is drawn then.
        if (offset > textWidget.getCharCount()) {
            return;
        }
        int y = textWidget.getLinePixel(textWidget.getLineAtOffset(offset));
        int width = textWidget.getClientArea().width;
        // A null GC asks for the line to be cleared, so the one-pixel strip is redrawn instead of
        // painted.
        if (gc != null) {
            gc.setForeground(color);
            gc.drawLine(0, y, width, y);
        } else {
            textWidget.redraw(0, y, width, 1, true);
        }
    }
}
