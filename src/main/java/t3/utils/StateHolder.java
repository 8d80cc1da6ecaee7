package t3.utils;

/**
 * Marks an object that an editor keeps as its state holder.
 */
public interface StateHolder {
}
