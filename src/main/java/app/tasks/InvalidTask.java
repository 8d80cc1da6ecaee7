/*
 * Represents a saved task that could not be loaded and keeps its name and a path. It reports the
 * FAILED_TO_LOAD mode, is neither runnable nor stale, and its enqueue and execute do nothing.
 */
package app.tasks;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;

import t3.tasks.model.OperationMode;
import t3.utils.serialization.TypeInfo;

/**
 * An invalid task that could not be loaded.
 */
public final class InvalidTask extends Task {
    private static final String TYPE_NAME = "InvalidTask";

    /**
     * The path given at construction, returned unchanged by getPath.
     */
    private Path path;

    public InvalidTask(final String name, final Path path) {
        super(name);
        this.path = path;
    }

    @Override
    public OperationMode getTaskType() {
        return OperationMode.FAILED_TO_LOAD;
    }

    @Override
    public boolean isRunnable() {
        // Returning false marks the task as one that should not be run.
        return false;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public void enqueue() {
    }

    @Override
    public void execute(Instant executionTime) {
    }

    @Override
    protected Map<String, Object> toMap() {
        return null;
    }

    public InvalidTask asInvalidTask() {
        return null;
    }

    @Override
    public String getDescription() {
        // A fixed text, because no content was loaded that could be described.
        return "The task could not be loaded.";
    }

    public Path getPath() {
        return path;
    }

    @Override
    public TypeInfo getTypeInfo() {
        return new InvalidTaskTypeInfo(this);
    }

    @Override
    public Task getParent() {
        return asInvalidTask();
    }

}
