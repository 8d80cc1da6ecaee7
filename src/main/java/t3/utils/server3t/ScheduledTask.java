package t3.utils.server3t;

import t3.tasks.TaskState;

/**
 * A task scheduled on the task server and who scheduled it.
 */
public class ScheduledTask {

    /**
     * Both fields are fixed at construction and stored as given, without null checks.
     */
    private final TaskState taskState;
    private final String scheduledBy;

    /** A scheduled task. */
    public ScheduledTask(TaskState taskState, String scheduledBy) {
        this.taskState = taskState;
        this.scheduledBy = scheduledBy;
    }

    /** The scheduled task. */
    public TaskState getTaskState() {
        return taskState;
    }

    /** The host that scheduled it. */
    public String getScheduledBy() {
        return scheduledBy;
    }
}
