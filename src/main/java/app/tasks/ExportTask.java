/*
 * Represents an export as a task made of a list of ExportUnit entries plus run options for cursor
 * timeout, progress display, invalid-character replacement and a default path. A task is built
 * either directly or from a saved map, and toMap writes the same keys that the map constructor
 * reads back. Running it hands the stored options and units to AppController.runExport. Staleness,
 * warnings, connection IDs and the SQL feature checks are all worked out from the units' sources
 * and formats.
 */
package app.tasks;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.dataman.listeners.AppController;
import t3.dataman.listeners.TaskRunner;
import t3.tasks.model.OperationMode;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.TextUtils;
import t3.utils.export.source.MongoSource;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.serialization.TypeInfo;

/**
 * An export task with {@link ExportUnit}.
 */
public final class ExportTask extends Task {
    private static final String TYPE_NAME = "ExportTask";

    private boolean disableCursorTimeout;
    private boolean displaySimplifiedProgress;
    private String invalidCharReplacement;
    private String defaultPath;
    /**
     * Stored as passed in, without a copy, and getExportUnits returns this same list.
     */
    private List<ExportUnit> exportUnits;

    public ExportTask(final String name, final boolean disableCursorTimeout, final boolean displaySimplifiedProgress,
                      final String invalidCharReplacement, final String defaultPath, final List<ExportUnit> exportUnits) {
        super(name);

        this.disableCursorTimeout = disableCursorTimeout;
        this.displaySimplifiedProgress = displaySimplifiedProgress;
        this.invalidCharReplacement = invalidCharReplacement;
        this.defaultPath = defaultPath;
        this.exportUnits = exportUnits;
    }

    /**
     * Reads a map written by toMap; the exportUnits entry must be a list of unit maps, each
     * rebuilt through ExportUnit.deserialize in saved order.
     */
    protected ExportTask(final Map<String, Object> map) {
        super(map);

        List<Map<String, Object>> unitsMaps = ((List<Map<String, Object>>) map.get("exportUnits"));
        this.exportUnits = new ArrayList<>();
        for (Map<String, Object> unitMap: unitsMaps) {
            this.exportUnits.add(ExportUnit.deserialize(unitMap));
        }

        // Both flags are cast to Boolean and unboxed into primitive fields, so these keys must be
        // present in the map.
        this.disableCursorTimeout = (Boolean) map.get("disableCursorTimeout");
        this.displaySimplifiedProgress = (Boolean) map.get("displaySimplifiedProgress");
        this.invalidCharReplacement = (String) map.get("invalidCharReplacement");
        this.defaultPath = (String) map.get("defaultPath");
    }

    @Override
    public OperationMode getTaskType() {
        return OperationMode.EXPORT;
    }

    public boolean isDisableCursorTimeout() {
        return disableCursorTimeout;
    }

    public boolean isDisplaySimplifiedProgress() {
        return displaySimplifiedProgress;
    }

    public String getInvalidCharReplacement() {
        return invalidCharReplacement;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public List<ExportUnit> getExportUnits() {
        return exportUnits;
    }

    @Override
    public void enqueue() {
        // Hands the task to the shared TaskRunner instance.
        TaskRunner.getInstance().submit(this);
    }

    @Override
    public boolean isStale() {
        // Stale only when the base task reports stale and at least one unit's source is no longer
        // valid; for example, a stale base with one invalid source gives true, while a stale base
        // with every source valid gives false.
        return super.isStale() && !getExportUnits().stream().allMatch(item -> item.getSource().isSourceValid());
    }

    @Override
    public boolean confirmSqlExport() {
        // The feature check, which is given the application shell, runs only if some unit exports
        // in SQL format; otherwise the result is true.
        if (exportUnits.stream().anyMatch(u -> u.getFormat().equals(ExportFormat.SQL))) {
            return AppInfo.checkFeature(AppController.getInstance().getShell(), Feature.SQL_EXPORT);
        }
        return true;
    }

    @Override
    public boolean hasSqlFeature() {
        // Uses the same SQL-unit test as confirmSqlExport but queries the feature without a shell;
        // tasks with no SQL units report true.
        if (exportUnits.stream().anyMatch(u -> u.getFormat().equals(ExportFormat.SQL))) {
            return AppInfo.hasFeature(Feature.SQL_EXPORT);
        }
        return true;
    }

    @Override
    protected List<UUID> getConnectionIds() {
        // Every Mongo source (collection, database or connection) contributes its connection ID.
        return exportUnits.stream()
                .filter(u -> u.getSource() instanceof MongoSource)
                .map(u -> ((MongoSource) u.getSource()).getConnectionId())
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getWarnings() {
        List<String> warnings = super.getWarnings();
        // Adds the warning when no source is valid, which an empty unit list also satisfies.
        if (getExportUnits().stream().noneMatch(item -> item.getSource().isSourceValid())) {
            warnings.add("All export units are stale.");
        }
        return warnings;
    }

    @Override
    public void execute(Instant executionTime) {
        // Runs the export through the application controller with this task's stored options and
        // units.
        AppController.getInstance().runExport(this.disableCursorTimeout, this.displaySimplifiedProgress, this.invalidCharReplacement, this.exportUnits);
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // The header gives the unit count; for example, two units give a line starting "Export -
        // 2", followed by the word TextUtils.pluralize returns.
        sb.append("Export - " + exportUnits.size() + TextUtils.pluralize(" unit", exportUnits.size()) + "\n");
        for (ExportUnit unit : exportUnits) {
            sb.append("\n");
            // A null source or target prints as "unspecified"; each label is cut to 75 characters
            // by TextUtils.truncate, and the two are joined by a right arrow.
            String sourceLabel = unit.getSource() == null ? "unspecified" :  unit.getSource().getDisplayName();
            String targetLabel = unit.getTarget() == null ? "unspecified" : unit.getTarget().getDescription();
            sb.append(TextUtils.truncate(sourceLabel, 75) + " \u2192 " + TextUtils.truncate(targetLabel, 75));
        }
        return sb.toString();
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();

        map.put("disableCursorTimeout", disableCursorTimeout);
        map.put("displaySimplifiedProgress", displaySimplifiedProgress);
        map.put("invalidCharReplacement", invalidCharReplacement);
        map.put("defaultPath", defaultPath);
        // Units are saved as a list of their own maps, the shape that the map constructor reads
        // back.
        map.put("exportUnits", exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));

        return map;
    }

    @Override
    public TypeInfo getTypeInfo() {
        return new ExportTaskTypeInfo(this);
    }

}
