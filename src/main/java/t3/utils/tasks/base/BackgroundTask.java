package t3.utils.tasks.base;

/**
 * Background work: run() calls execute() and records what it throws as the error.
 */
public abstract class BackgroundTask extends Task
{
    /** The work itself. */
    public abstract void execute() throws Exception;

    @Override
    public void run()
    {
        try {
            execute();
        }
        catch (Exception e) {
            setError(e);
        }
    }
}
