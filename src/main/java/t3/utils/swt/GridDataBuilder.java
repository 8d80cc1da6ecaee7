package t3.utils.swt;

import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of {@link GridData}: {@code create()...build()}.
 */
public final class GridDataBuilder {

    private final GridData data = new GridData();

    /** Starts a builder with SWT's default grid data. */
    public static GridDataBuilder create() {
        return new GridDataBuilder();
    }

    /** Sets the horizontal and vertical alignment. */
    public GridDataBuilder alignment(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return this;
    }

    /** Sets whether the cell grabs excess horizontal and vertical space. */
    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    /** Returns the built grid data. */
    public GridData build() {
        return data;
    }
}
