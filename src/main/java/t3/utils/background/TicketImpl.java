/*
 * Ticket whose id comes from RateLimiter's shared static counter, so ids rise across all limiters
 * starting at 1; finishing releases the slot, and a repeated or stale finish is logged instead of
 * thrown.
 */
package t3.utils.background;

import org.pmw.tinylog.Logger;

/**
 * Default ticket handed out by RateLimiter.
 * Finishing it releases its slot in the limiter.
 */
class TicketImpl implements Ticket {
    public String name;
    private long id;
    final RateLimiter limiter;

    TicketImpl(RateLimiter limiter) {
        this.limiter = limiter;
        this.id = RateLimiter.ticketCounter.incrementAndGet();
    }

    /**
     * Nothing to do when the limiter acquires it.
     */
    @Override
    public void start() {
    }

    @Override
    public void finish() {
        try {
            limiter.release(this);

        } catch (IllegalStateException ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getId() {
        return this.id;
    }
}
