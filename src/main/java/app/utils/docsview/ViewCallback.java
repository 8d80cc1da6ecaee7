package app.utils.docsview;

/**
 * Every method has a default, so an implementation overrides only what it supports.
 */
public interface ViewCallback
{
    public default boolean isSupported()
    {
        return false;
    }
    public default boolean isActive()
    {
        return false;
    }
    
    
    public default void update()
    {
    	// no-op
    }
    
    public default long getCount()
    {
        return 0L;
    }
    
    
    public default long getTotal()
    {
        return 0L;
    }

}
