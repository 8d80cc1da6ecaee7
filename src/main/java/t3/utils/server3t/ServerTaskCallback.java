package t3.utils.server3t;

/**
 * Told the output and the end of a task run on the task server.
 */
public interface ServerTaskCallback
{
    /**
     * Receives one piece of the task's output text.
     */
    void onServerMessage(String text);

    /**
     * Called when the task's run has ended.
     */
    void onServerTaskFinished();
}
