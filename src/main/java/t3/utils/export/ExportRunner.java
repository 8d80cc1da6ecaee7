package t3.utils.export;

import java.nio.file.Path;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.dataman.listeners.AppController;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.DaemonThread;
import t3.utils.background.Operation;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.swt.DialogSizes;

/**
 * Runs export units, each as an operation of the operations panel, on a background thread. An SQL
 * unit runs only if the licence grants SQL export. A database or connection exported to files
 * gives one file per collection (database.collection plus the unit's extension) in the target
 * folder, each a child operation.
 */
public final class ExportRunner {

    private ExportRunner() {
    }

    /** Runs the units; invalidCharReplacement replaces characters not allowed in file names. */
    public static void run(List<ExportUnit> units, String invalidCharReplacement) {
        AppController app = AppController.getInstance();
        for (ExportUnit unit : units) {
            // Every unit gets its task first, so all of them show in the panel at once.
            Operation op = app.getOperations().createTask(null, null, null, "Export " + unit.getSource().getName()
                + " (" + unit.getFormat().getDescriptionTitle() + ")", Operation.FLAG_DEFAULT_LINE);
            // A unit the licence refuses is marked failed and skipped; the other units still run.
            if (unit.getFormat() == ExportFormat.SQL && !AppInfo.checkFeature(app.getShell(), Feature.SQL_EXPORT)) {
                op.error("", new Exception("SQL export is not included in the licence"));
                continue;
            }
            op.progress(0, 0);
            // One thread per unit, so the units export at the same time.
            new DaemonThread(() -> runUnit(unit, op, invalidCharReplacement), "export").start();
        }
    }

    private static void runUnit(ExportUnit unit, Operation op, String invalidCharReplacement) {
        try {
            // A single-file source or a mongodump export goes to one job as a whole; other sources
            // are split into one file per collection.
            if (unit.getSource().isSingleFile() || unit.getFormat() == ExportFormat.MONGODUMP) {
                unit.createJob(unit.getTarget()).run(unit.getSource(), op);
                return;
            }
            // Any source that reaches this point is taken to be a MongoSource.
            MongoSource source = (MongoSource) unit.getSource();
            Path folder = unit.getTarget().getFileTarget().getPath();
            List<String[]> names = source.listCollections();
            // All children exist before the first finishes, so the parent waits for all of them.
            Operation[] children = new Operation[names.size()];
            // The children are created on the UI thread, and this waits until all of them exist.
            DialogSizes.syncExec(DialogSizes.getDisplay(), () -> {
                for (int i = 0; i < children.length; i++) {
                    children[i] = AppController.getInstance().getOperations().createSubTask(op, null, null, null,
                        names.get(i)[0] + "." + names.get(i)[1], Operation.FLAG_DEFAULT_LINE);
                }
            });
            for (int i = 0; i < children.length; i++) {
                String[] name = names.get(i);
                // Characters not allowed in Windows file names are replaced, e.g. with _ the name
                // a:b becomes a_b. The replacement is a regex replacement string, so a $ or \ in
                // it has special meaning.
                String file = (name[0] + "." + name[1]).replaceAll("[\\\\/:*?\"<>|]", invalidCharReplacement)
                    + unit.getFileExtension();
                // Collections export one after another on this thread; the first failure stops the
                // rest and fails the parent.
                unit.createJob(new ExportTarget(new FileLocation(folder.resolve(file))))
                    .run(new CollectionSource(SourceType.COLLECTION, source.getConnectionId(), name[0], name[1],
                        null, null, null), children[i]);
            }
        } catch (Exception e) {
            Logger.error(e, "Export failed");
            // The error is reported on the UI thread.
            DialogSizes.runLater(() -> op.error("", e));
        }
    }
}
