package app.tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.tasks.model.OperationMode;
import t3.utils.Json;
import t3.utils.connman.ConnectionManager;
import t3.utils.serialization.TypeInfo;

/**
 * A saved, runnable task: written to a file as a map with its type name, loaded back through
 * {@link TypeRegistry}, run through the task runner. A task whose connections are gone is stale.
 */
public abstract class Task {

    private final UUID id;
    private final String name;

    /** A new task with the given display name. */
    protected Task(String name) {
        this.id = UUID.randomUUID();
        this.name = name;
    }

    /** A task read from its saved map ("id", "name"). */
    protected Task(Map<String, Object> map) {
        // UUID.fromString fails if "id" is missing or is not a UUID, and the cast fails if it is
        // not a string; load() catches either and returns an InvalidTask.
        this.id = UUID.fromString((String) map.get("id"));
        this.name = (String) map.get("name");
    }

    /** The task's id. */
    public UUID getId() {
        return id;
    }

    /** The task's display name. */
    public String getName() {
        return name;
    }

    /** The kind of task. */
    public abstract OperationMode getTaskType();

    /** Names the task's type in its saved form. */
    public abstract TypeInfo getTypeInfo();

    /** A text describing what the task does. */
    public abstract String getDescription();

    /** Hands the task to the task runner. */
    public abstract void enqueue();

    /** Runs the task now. */
    public abstract void execute(Instant executionTime);

    /** The connections the task uses. */
    protected List<UUID> getConnectionIds() {
        return List.of();
    }

    /** False for a task that can never run. */
    public boolean isRunnable() {
        return true;
    }

    /** True when a connection the task uses is no longer known. */
    public boolean isStale() {
        // A task with no connection ids is never stale, because anyMatch over an empty stream is
        // false.
        return getConnectionIds().stream().anyMatch(c -> ConnectionManager.getInstance().findConnection(c) == null);
    }

    /** What is wrong with the task, one line each (a list the caller may add to). */
    public List<String> getWarnings() {
        // A new list is built on every call, so a caller adding its own warnings changes nothing
        // kept by the task.
        List<String> warnings = new ArrayList<>();
        getConnectionIds().stream().filter(c -> ConnectionManager.getInstance().findConnection(c) == null)
                .forEach(c -> warnings.add("Connection " + c + " no longer exists."));
        return warnings;
    }

    /** Asks for the features the task needs; true if it may run. */
    public boolean confirmSqlExport() {
        return true;
    }

    /** True if the licence has the features the task needs. */
    public boolean hasSqlFeature() {
        return true;
    }

    /** Shows the licence's limits on what the task does, if any. */
    public void showLimitWarning(Shell shell) {
    }

    /** The task itself. */
    public Task getParent() {
        // The base returns the task itself.
        return this;
    }

    /** The task's saved form (without its type name). */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id.toString());
        map.put("name", name);
        return map;
    }

    /** Writes the task to a file, with its type name. */
    public void save(Path file) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        // "type" is put first so it leads the written map. A subclass's toMap must not put "type",
        // because putAll would replace the type name that load() looks up.
        map.put("type", getTypeInfo().getType());
        map.putAll(toMap());
        Files.writeString(file, Json.serialize(map), StandardCharsets.UTF_8);
    }

    /** Reads a task file; a file that fails to load gives an {@link InvalidTask}. */
    @SuppressWarnings("unchecked")
    public static Task load(Path file) {
        try {
            // Any failure ends in the catch below: an unreadable file, JSON that is not an object
            // (ClassCastException), an unknown type, or a failing constructor. So load() never
            // throws.
            Map<String, Object> map = (Map<String, Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
            return (Task) TypeRegistry.create((String) map.get("type"), map);
        } catch (Exception e) {
            Logger.warn(e, "Task file {} could not be loaded", file);
            // The fallback task is named by the file name, so the user can still tell which file
            // failed.
            return new InvalidTask(file.getFileName().toString(), file);
        }
    }
}
