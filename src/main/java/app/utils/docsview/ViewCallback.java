package app.utils.docsview;

/**
 * Every method has a default, so an implementation overrides only what it supports.
 */
public interface ViewCallback
{
    public default boolean isReadOnly()
    {
        return false;
    }
    public default boolean canRetry()
    {
        return false;
    }
    
    
    public default void onStart()
    {
    	// no-op
    }
    
    public default long getTotalCount()
    {
        return 0L;
    }
    
    
    public default long getSkipCount()
    {
        return 0L;
    }

}
