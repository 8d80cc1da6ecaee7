package t3.utils.background;

/**
 * Handle for a slot in a RateLimiter.
 */
public interface Ticket {

    /**
     * Holds one of a RateLimiter's concurrent slots until finish is called.
     */
    void start();

    void finish();

    void setName(String name);

    String getName();

    long getId();
}
