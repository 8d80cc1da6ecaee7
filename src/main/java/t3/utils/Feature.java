package t3.utils;

/**
 * A licensed feature of the program.
 */
public enum Feature {
    /** Export to SQL. */
    SQL_EXPORT
}
