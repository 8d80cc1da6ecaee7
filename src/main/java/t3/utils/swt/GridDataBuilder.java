package t3.utils.swt;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of {@link GridData}: start with {@link #create()} (or one of its other names),
 * chain the settings, finish with {@link #build()}. The JFace-style entries
 * ({@link #defaults()}, {@link #fillDefaults()}, {@link #swtDefaults()}) hand out JFace's own
 * {@link GridDataFactory}, finished with {@code create()}.
 */
public class GridDataBuilder {

    /**
     * build() hands out this same object, not a copy, so use one builder per control.
     */
    private final GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);

    /** Starts a builder that fills its cell in both directions and grabs no space. */
    public static GridDataBuilder create() {
        return new GridDataBuilder();
    }

    /** Same as {@link #create()}. */
    public static GridDataBuilder builder() {
        return create();
    }

    /** Same as {@link #create()}. */
    public static GridDataBuilder newData() {
        return create();
    }

    /** Same as {@link #create()}. */
    public static GridDataBuilder createDefault() {
        return create();
    }

    /** Same as {@link #create()}; callers go on to set the span and size. */
    public static GridDataBuilder createSpan() {
        return create();
    }

    /** Starts a builder that fills and grabs in both directions. */
    public static GridDataBuilder fillBoth() {
        return create().fill(true, true);
    }

    /** JFace factory filling its cell (alignment FILL/FILL, no grab). */
    public static GridDataFactory defaults() {
        // Identical to fillDefaults().
        return GridDataFactory.fillDefaults();
    }

    /** JFace factory filling its cell (alignment FILL/FILL, no grab). */
    public static GridDataFactory fillDefaults() {
        return GridDataFactory.fillDefaults();
    }

    /** JFace factory with SWT's default alignment (BEGINNING/CENTER). */
    public static GridDataFactory swtDefaults() {
        return GridDataFactory.swtDefaults();
    }

    /** Sets the horizontal and vertical alignment (SWT.BEGINNING, CENTER, END, FILL). */
    public GridDataBuilder align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return this;
    }

    /** Same as {@link #align(int, int)}. */
    public GridDataBuilder alignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /** Sets whether the cell grabs excess horizontal and vertical space. */
    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    /** Fills and grabs in each direction that is true. */
    public GridDataBuilder fill(boolean horizontal, boolean vertical) {
        // A false direction is left unchanged; it does not clear a grab set before.
        if (horizontal) {
            data.horizontalAlignment = SWT.FILL;
            data.grabExcessHorizontalSpace = true;
        }
        if (vertical) {
            data.verticalAlignment = SWT.FILL;
            data.grabExcessVerticalSpace = true;
        }
        return this;
    }

    /** Sets the number of columns and rows the cell spans. */
    public GridDataBuilder span(int columns, int rows) {
        // Both spans are 1 unless set here.
        data.horizontalSpan = columns;
        data.verticalSpan = rows;
        return this;
    }

    /** Same as {@link #span(int, int)}. */
    public GridDataBuilder indexSpan(int columns, int rows) {
        return span(columns, rows);
    }

    /** Sets the preferred width and height (SWT.DEFAULT = -1 keeps the computed size). */
    public GridDataBuilder hint(int width, int height) {
        // Either value alone may be SWT.DEFAULT to fix only the other.
        data.widthHint = width;
        data.heightHint = height;
        return this;
    }

    /** Sets the horizontal and vertical indent in pixels. */
    public GridDataBuilder indent(int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return this;
    }

    /** Returns the built layout data. */
    public GridData build() {
        // Calling it twice returns the same instance; later settings still change it.
        return data;
    }
}
