package t3.utils.server3t;

import java.util.Map;

/**
 * One execution on the task server: its id, the task's name and its status.
 */
public class Task {

    private final String executionId;
    private final String name;
    private final String status;

    /**
     * Built only through fromMap.
     */
    private Task(String executionId, String name, String status) {
        this.executionId = executionId;
        this.name = name;
        this.status = status;
    }

    /** The execution read from the server's map (executionId, name, status). */
    public static Task fromMap(Map map) {
        // A missing key gives a null field. A value that is not a String throws ClassCastException
        // here.
        return new Task((String) map.get("executionId"), (String) map.get("name"), (String) map.get("status"));
    }

    /** The execution's id. */
    public String getExecutionId() {
        return executionId;
    }

    /** The task's name. */
    public String getName() {
        return name;
    }

    /** The execution's status, for example "FINISHED". */
    public String getStatus() {
        return status;
    }
}
