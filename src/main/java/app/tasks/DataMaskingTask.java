package app.tasks;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.listeners.TaskRunner;
import t3.dataman.listeners.masking.core.model.DataMaskingJob;
import t3.tasks.model.OperationMode;
import t3.utils.serialization.TypeInfo;

/**
 * Task that runs one data masking job and stores it as a versioned map.
 */
public class DataMaskingTask extends Task {

    private static final int VERSION = 1;
    private static final String TYPE_NAME = "DataMaskingTask";

    private final DataMaskingJob job;

    /**
     * Constructs a new {@code DataMaskingTask}.
     *
     * @param displayName The name of the Data Masking task
     * @param job         The Data Masking job
     */
    public DataMaskingTask(String displayName, DataMaskingJob job) {
        super(displayName);

        this.job = job;
    }

    /**
     * Constructs a new {@code DataMaskingTask} from the given map.
     *
     * @param map The map to initialize this object.
     */
    @SuppressWarnings("unchecked")
    protected DataMaskingTask(Map<String, Object> map) {
        super(map);

        Object version = map.get("version");

        // The version must be stored as an Integer equal to 1. A missing version throws
        // NullPointerException; any other value is rejected.
        if (version.equals(VERSION)) {
            this.job = DataMaskingJob.fromMap((Map<String, Object>) map.get("dataMaskingJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported");
        }
    }

    /**
     * Retrieves the Data Masking job associated with this operation.
     *
     * @return The Data Masking job.
     */
    public DataMaskingJob getDataMaskingJob() {
        // Returns a copy so callers cannot change the job this task runs.
        return job.copy();
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();

        map.put("version", VERSION);
        map.put("dataMaskingJob", job.toMap());

        return map;
    }

    public DataMaskingTask asDataMaskingTask() {
        return (DataMaskingTask) super.getParent();
    }

    @Override
    public void enqueue() {
        if (confirmSqlExport()) {
            TaskRunner.getInstance().submit(this);
        }
    }

    @Override
    public void execute(Instant executionTime) {
        // A stale task returns without doing anything.
        if (isStale()) {
            return;
        }
        try {
            // Failures are logged and passed on, so the runner sees the task fail.
            job.run();
        } catch (Exception e) {
            Logger.error(e, "Error when executing Data Masking");
            throw e;
        }
    }

    @Override
    public void showLimitWarning(Shell shell){
        // The dialog shows when isUnlimitedLicense returns true.
        if (!DataMaskingHelper.isUnlimitedLicense()) {
            DataMaskingHelper.showDocumentLimitDialog(shell);
        }
    }

    @Override
    public OperationMode getTaskType() {
        return OperationMode.DATA_MASKING;
    }

    @Override
    public String getDescription() {
        return job.getDescription();
    }

    @Override
    protected List<UUID> getConnectionIds() {
        return ImmutableList.of(job.getConnectionId());
    }

    @Override
    public TypeInfo getTypeInfo() {
        return new DataMaskingTaskTypeInfo(this);
    }

    @Override
    public Task getParent() {
        return asDataMaskingTask();
    }
}
