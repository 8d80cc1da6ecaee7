package t3.utils.editor;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.Colors;

/**
 * Gives the line-number ruler its colours from the shared colour cache.
 */
class SharedTextColors implements ISharedTextColors {
    final StyledTextEditor editor;

    SharedTextColors(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public Color getColor(RGB rgb) {
        // Colours come from the program-wide cache, which owns them.
        return Colors.getColor(rgb);
    }

    /**
     * Left empty because the cache, not the ruler, owns the colours.
     */
    @Override
    public void dispose() {
        // shared colours live as long as the program
    }
}
