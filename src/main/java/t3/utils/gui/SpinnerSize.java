package t3.utils.gui;

/** The sizes of a busy spinner. */
public enum SpinnerSize {
    Spinner16x16(16),
    Spinner32x32(32);

    /**
     * Side length in pixels; Spinner.size derives the bar's width and height from it.
     */
    final int pixels;

    SpinnerSize(int pixels) {
        this.pixels = pixels;
    }
}
