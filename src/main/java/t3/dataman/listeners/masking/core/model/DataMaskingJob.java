package t3.dataman.listeners.masking.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tasks.DataMaskingHelper;
import t3.dataman.listeners.AppController;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * A data masking job: its units, each masking fields of a source collection into a target. Under
 * a limited trial licence each unit reads at most {@link DataMaskingHelper#documentLimit}
 * documents; a unit masking in place runs only once the user confirms the overwrite.
 */
public class DataMaskingJob {

    /**
     * Units run, and are described, in list order.
     */
    private final List<MaskingUnit> units;

    /** A job of the given units. */
    public DataMaskingJob(List<MaskingUnit> units) {
        // Copied, so later changes to the caller's list do not reach the job.
        this.units = new ArrayList<>(units);
    }

    /** The job read from its saved form. */
    @SuppressWarnings("unchecked")
    public static DataMaskingJob fromMap(Map<String, Object> map) {
        // No parent widget is passed; the create methods of the shown techniques ignore it.
        MaskingTechniqueRegistry registry = DataMaskingHelper.buildMaskingMethodRegistry(null);
        // A saved map without "units" throws here.
        return new DataMaskingJob(((List<Map<String, Object>>) map.get("units")).stream()
                .map(u -> MaskingUnit.fromMap(u, registry)).collect(Collectors.toList()));
    }

    /** The job's saved form. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("units", units.stream().map(MaskingUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    /** A separate job with the same units. */
    public DataMaskingJob copy() {
        // Going through the saved form gives new technique objects, so per-run state such as a
        // shuffle's queue is not shared with this job.
        return fromMap(toMap());
    }

    /** The connection the job reads from (its first unit's source). */
    public UUID getConnectionId() {
        // Null for a job without units; later units may read from other connections.
        return units.isEmpty() ? null : units.get(0).getSource().getConnectionId();
    }

    /** One line per unit: source → target and its masked fields. */
    public String getDescription() {
        StringBuilder sb = new StringBuilder("Data Masking - " + units.size() + (units.size() == 1 ? " unit" : " units") + "\n");
        for (MaskingUnit u : units) {
            sb.append("\n").append(u.getSource()).append(" \u2192 ").append(u.getTarget()).append(": ")
                    .append(u.getRules().entrySet().stream().map(e -> e.getKey() + " (" + e.getValue().getDescription() + ")")
                            .collect(Collectors.joining(", ")));
        }
        return sb.toString();
    }

    /** Runs the units and returns the run summary (also logged and shown in the main window). */
    public Document run() {
        // With no controller there is no window: in-place units are then skipped and no dialog is
        // shown.
        Shell shell = AppController.getInstance() == null ? null : AppController.getInstance().getShell();
        // 0 means no limit to find().limit().
        int limit = DataMaskingHelper.isUnlimitedLicense() ? 0 : DataMaskingHelper.documentLimit;
        List<MaskingUnit> executed = new ArrayList<>();
        for (MaskingUnit unit : units) {
            if (unit.isInPlace()) {
                // Defaults to cancel, so an in-place unit runs only on an explicit answer.
                // syncExec waits for that answer on the UI thread.
                boolean[] cancel = { true };
                if (shell != null) {
                    shell.getDisplay().syncExec(() -> cancel[0] = DataMaskingHelper.shouldCancelOverwrite(shell, unit.getSource(), unit.getTarget()));
                }
                if (cancel[0]) {
                    Logger.info("Data masking of {} in place cancelled", unit.getSource());
                    continue;
                }
            }
            // Each unit gets its own Random. A connection that is not open throws here, which ends
            // the run without a summary; earlier units stay written.
            unit.run(open(unit.getSource().getConnectionId()), open(unit.getTarget().getConnectionId()), limit, new Random());
            executed.add(unit);
        }
        // Only the units that ran are summarised, not the cancelled ones.
        Document summary = DataMaskingHelper.buildExecutionSummary(executed);
        Logger.info("Data masking finished: {}", summary.toJson());
        if (shell != null) {
            // asyncExec, so run returns without waiting for the dialog to close.
            shell.getDisplay().asyncExec(() -> DialogUtils.showInformation(shell, "Data Masking", "Data masking finished.\n\n"
                    + executed.stream().map(u -> u.getSource() + " \u2192 " + u.getTarget() + ": " + u.getStats().getDocumentCount()
                            + " documents, " + u.getStats().getMaskedFieldCount() + " values masked").collect(Collectors.joining("\n"))));
        }
        return summary;
    }

    /**
     * Throws instead of returning null, so a unit never runs against a missing connection.
     */
    private static Connection open(UUID id) {
        Connection c = ConnectionManager.getInstance().getConnection(id);
        if (c == null) {
            throw new IllegalStateException("Connection " + id + " is not open");
        }
        return c;
    }
}
