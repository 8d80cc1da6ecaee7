package t3.utils.shell.mongo.completion;

import java.util.function.Supplier;

/** The context a completion runs in: the pipeline being edited, its database and collection. */
public class ShellContextSupplier {
    /**
     * Each getter calls get on every use, so values follow the state at call time, not at
     * construction.
     */
    private final Supplier pipelineInfo;
    private final Supplier databaseName;
    private final Supplier collectionName;

    public ShellContextSupplier(Supplier pipelineInfo, Supplier databaseName, Supplier collectionName) {
        this.pipelineInfo = pipelineInfo;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** The pipeline: a pair of the edited stage's index and the list of stages. */
    public Object getPipelineInfo() {
        return pipelineInfo.get();
    }

    public String getDatabaseName() {
        // Unchecked cast: a supplier returning a non-String throws ClassCastException here.
        return (String) databaseName.get();
    }

    public String getCollectionName() {
        return (String) collectionName.get();
    }
}
