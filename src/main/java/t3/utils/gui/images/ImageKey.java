package t3.utils.gui.images;

/**
 * Keys of the larger dialog images, for {@link Images#get(Enum)}.
 */
public enum ImageKey {
    /**
     * LargeCross starts with "Large" and so loads at size 32; Info loads at 16.
     */
    Info, LargeCross
}
