/*
 * Represents a JSON import as a task that holds an ordered list of JsonImportUnit entries. A task
 * is built from a display name and units, or from a saved map whose version must equal VERSION.
 * toMap writes the version and the unit maps back in the same order. Execution skips a stale task
 * and otherwise passes the units to AppController.runJsonImport. The target connection, used for
 * the connection IDs and the description, is read from the first unit only.
 */
package app.tasks;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.dataman.listeners.AppController;
import t3.dataman.listeners.TaskRunner;
import t3.tasks.model.OperationMode;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.jsonimport.JsonImportUnit;
import t3.utils.serialization.TypeInfo;

public final class JsonImportTask extends Task {

    private static final int VERSION = 1;
    private static final String TYPE_NAME = "JSONImportTask";

    private final List<JsonImportUnit> importUnits;

    /**
     * Constructs a new {@code JsonImportTask}.
     *
     * @param displayName The name of the JSON import task.
     * @param importUnits The import units.
     */
    public JsonImportTask(String displayName, List<JsonImportUnit> importUnits) {
        super(displayName);

        // Copies the given list, so later changes to the caller's list do not reach the task.
        this.importUnits = new ArrayList<>(importUnits);
    }

    /**
     * Constructs a new {@code JsonImportTask} from the given map.
     *
     * @param map The map to initialize this object.
     */
    @SuppressWarnings("unchecked")
    protected JsonImportTask(Map<String, Object> map) {
        super(map);

        // The version is read as an Integer and must equal VERSION; any other value throws
        // IllegalArgumentException before any unit is read.
        int version = (Integer) map.get("version");

        if (version == VERSION) {
            List<Map<String, Object>> unitsMaps = (List<Map<String, Object>>) map.get("importUnits");
            this.importUnits = new ArrayList<>();
            for (Map<String, Object> unitMap : unitsMaps) {
                // Each unit map is rebuilt through the type registry under the name
                // "JSONImportUnit" and cast to JsonImportUnit.
                this.importUnits.add((JsonImportUnit) TypeRegistry.create("JSONImportUnit", unitMap));
            }
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public OperationMode getTaskType() {
        return OperationMode.JSON_IMPORT;
    }

    @Override
    protected List<UUID> getConnectionIds() {
        return ImmutableList.of(getTargetConnectionId());
    }

    @Override
    public void enqueue() {
        TaskRunner.getInstance().submit(this);
    }

    @Override
    public void execute(Instant executionTime) {
        // A stale task returns without importing anything.
        if (isStale()) {
            return;
        }
        AppController.getInstance().runJsonImport(this.importUnits);
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();

        map.put("version", VERSION);

        // Unit maps keep the list order, which is the order the map constructor rebuilds them in.
        List<Map<String, Object>> importUnitsMaps = new ArrayList<>();
        for (JsonImportUnit unit : importUnits) {
            importUnitsMaps.add(unit.toMap());
        }

        map.put("importUnits", importUnitsMaps);

        return map;
    }

    public JsonImportTask asJsonImportTask() {
        return (JsonImportTask) super.getParent();
    }

    /**
     * Retrieves the import units associated with this operation.
     *
     * @return The import units.
     */
    public List<JsonImportUnit> getImportUnits() {
        // Returns the task's own list rather than a copy, so callers share it with the task.
        return importUnits;
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("Import from JSON\n\n");
        sb.append("Target Connection: ");
        // The connection is looked up by the first unit's target ID; if it is not found, a
        // placeholder text takes the place of its name.
        ConnectionSettings connection = ConnectionManager.getInstance().findConnection(getTargetConnectionId());
        sb.append(connection == null ? "<Connection not found>" : connection.getName());
        sb.append("\n");

        int maxUnits = 10;
        // At most ten units are described; for example, with 13 units the first 10 are listed and
        // a final line reports a total of 13 sources.
        final List<JsonImportUnit> describedUnits = importUnits.subList(0, Math.min(maxUnits, importUnits.size()));

        for (JsonImportUnit unit : describedUnits) {
            sb.append("\n");
            sb.append(unit.getDescription());
        }

        // Appended only when some units were left out of the list above.
        if (importUnits.size() > maxUnits) {
            sb.append("\n");
            sb.append("And more (total " + importUnits.size() + " sources)");
        }

        return sb.toString();
    }

    /**
     * Retrieves the ID of the connection associated with this operation.
     *
     * @return The connection id.
     */
    private UUID getTargetConnectionId() {
        // With no units there is no target to read, so an error is logged and null is returned.
        if (importUnits.isEmpty()) {
            Logger.error("No import units in JSONImportTask");
            return null;
        } else {
            // Only the first unit's target connection is read.
            return importUnits.get(0).getTarget().getConnectionId();
        }
    }

    @Override
    public TypeInfo getTypeInfo() {
        return new JsonImportTaskTypeInfo(this);
    }

    @Override
    public Task getParent() {
        return asJsonImportTask();
    }
}
