package t3.utils.connman;

/** Receives the steps of a long-running start-up, such as starting a shell. */
public interface ProgressReporter {
    /** A step begins. */
    void beginStep(String step);

    /** A step ended, successfully or not; fatal when nothing can continue. */
    void endStep(String step, boolean success, boolean fatal);
}
