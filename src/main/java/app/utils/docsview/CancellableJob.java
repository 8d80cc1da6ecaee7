package app.utils.docsview;

/**
 * A background job that tells its progress and can be cancelled.
 * Every method has a default, so an implementation overrides only what it supports.
 */
public interface CancellableJob
{
    /**
     * By default a job reports that it is not cancelled, not running, and at 0 of 0.
     */
    public default boolean isCancelled()
    {
        return false;
    }
    public default boolean isRunning()
    {
        return false;
    }
    
    
    /**
     * A job that does not override this cannot be stopped.
     */
    public default void cancel()
    {
    	// no-op
    }
    
    public default long getProgress()
    {
        return 0L;
    }
    
    
    public default long getTotal()
    {
        return 0L;
    }

}
