package t3.tasks;

/**
 * A saved task as it travels to the task server: its id, name, type name and the saved task
 * text (the task file's content).
 */
public class TaskState {

    /**
     * All four fields are set once, in the constructor, as given; none is checked for null or
     * empty.
     */
    private final String id;
    private final String name;
    private final String type;
    private final String content;

    /** A task state with the task's id, display name, type name and saved text. */
    public TaskState(String id, String name, String type, String content) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.content = content;
    }

    /** The task's id; a scheduled task is cancelled by it. */
    public String getId() {
        return id;
    }

    /** The task's display name. */
    public String getName() {
        return name;
    }

    /** The task's type name, as written in its saved form. */
    public String getType() {
        return type;
    }

    /** The task's saved text. */
    public String getContent() {
        return content;
    }
}
