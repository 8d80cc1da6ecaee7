package t3.utils.tasks.base;

/**
 * A step run on the UI thread after background work: it reads the work's count and error.
 */
public abstract class Task implements Runnable
{
    /** How many documents the work handled. */
    protected long count;
    /**
     * Null means success; setError(null) clears a recorded failure.
     */
    private Throwable error;

    /** Whether the work (or this step) recorded an error. */
    public boolean hasFailed()
    {
        return error != null;
    }

    /** The error. */
    public Throwable getError()
    {
        return error;
    }

    /** Sets the error. */
    public void setError(Throwable error)
    {
        this.error = error;
    }

    /** The error's message, or "" when there is none. */
    public String getErrorMessage()
    {
        // String.valueOf turns a message-less error into "null", so "" only means no error.
        return error == null ? "" : String.valueOf(error.getMessage());
    }

    /** The count. */
    public long getCount()
    {
        return count;
    }

    /** Sets the count. */
    public void setCount(long count)
    {
        this.count = count;
    }
}
