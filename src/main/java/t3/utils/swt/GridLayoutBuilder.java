package t3.utils.swt;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder of {@link GridLayout}: start with {@link #create()} (or one of its other
 * names), chain the settings, finish with {@link #build()}. The JFace-style entries
 * ({@link #fillDefaults()}, {@link #swtDefaults()}) hand out JFace's {@link GridLayoutFactory},
 * finished with {@code create()}.
 */
public class GridLayoutBuilder {

    /**
     * build() returns this same object, so one builder serves one composite.
     */
    private final GridLayout layout = new GridLayout();

    /** Starts a builder with SWT's default one-column layout (margins and spacing 5). */
    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder();
    }

    /** Same as {@link #create()}. */
    public static GridLayoutBuilder builder() {
        return create();
    }

    /** Same as {@link #create()}. */
    public static GridLayoutBuilder newLayout() {
        return create();
    }

    /** Starts a one-column layout without margins or spacing. */
    public static GridLayoutBuilder createTight() {
        // Only marginWidth and marginHeight are zeroed here; marginLeft and the other side margins
        // keep GridLayout's default of 0.
        return create().margins(0, 0).spacing(0, 0);
    }

    /** Starts a one-column layout without margins. */
    public static GridLayoutBuilder createSimple() {
        return create().margins(0, 0);
    }

    /** Starts a layout without margins or spacing. */
    public static GridLayoutBuilder createCompact() {
        // Identical to createTight().
        return createTight();
    }

    /** Same as {@link #createCompact()}. */
    public static GridLayoutBuilder newCompactLayout() {
        return createTight();
    }

    /** JFace factory with no margins and no spacing. */
    public static GridLayoutFactory fillDefaults() {
        return GridLayoutFactory.fillDefaults();
    }

    /** JFace factory with SWT's default margins and spacing. */
    public static GridLayoutFactory swtDefaults() {
        return GridLayoutFactory.swtDefaults();
    }

    /** Sets the number of columns. */
    public GridLayoutBuilder numColumns(int columns) {
        // One column unless set.
        layout.numColumns = columns;
        return this;
    }

    /** Same as {@link #numColumns(int)}. */
    public GridLayoutBuilder columns(int columns) {
        return numColumns(columns);
    }

    /** Same as {@link #numColumns(int)}. */
    public GridLayoutBuilder setColumns(int columns) {
        return numColumns(columns);
    }

    /** Sets whether all columns have the same width. */
    public GridLayoutBuilder equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return this;
    }

    /** Sets the outer margin width (left and right) and height (top and bottom). */
    public GridLayoutBuilder margins(int width, int height) {
        // These margins and the four side margins below add up; margins(5, 5) with a left margin
        // of 2 leaves 7 pixels on the left.
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    /** Same as {@link #margins(int, int)}. */
    public GridLayoutBuilder marginSize(int width, int height) {
        return margins(width, height);
    }

    /** Same as {@link #margins(int, int)}. */
    public GridLayoutBuilder setMargins(int width, int height) {
        return margins(width, height);
    }

    /** Sets the extra margins on each side, added to the margin width and height. */
    public GridLayoutBuilder margins(int left, int right, int top, int bottom) {
        // Sets different fields from margins(int, int); neither call resets the other.
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return this;
    }

    /** Same as {@link #margins(int, int, int, int)}. */
    public GridLayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Same as {@link #margins(int, int, int, int)}. */
    public GridLayoutBuilder setMarginInsets(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** Sets the horizontal and vertical spacing between cells. */
    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        // Space between cells only, not at the edges.
        layout.horizontalSpacing = horizontal;
        layout.verticalSpacing = vertical;
        return this;
    }

    /** Same as {@link #spacing(int, int)}. */
    public GridLayoutBuilder setSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    /** Returns the built layout. */
    public GridLayout build() {
        return layout;
    }
}
