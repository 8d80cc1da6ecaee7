package t3.utils.online.updates;

/**
 * What started an update check or download: the user, or the program on its own.
 */
public enum UpdateTrigger {
    /** Asked for by the user. */
    MANUAL,
    /** Started by the program (the check at start). */
    AUTOMATIC
}
