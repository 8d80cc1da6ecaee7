package t3.utils.snapshot;

import t3.utils.state.StateParameters;

/**
 * {@link StateParameters} as IntelliShell names them.
 */
public class SnapshotContext extends StateParameters {

    /** Parameters from alternating keys and values. */
    public SnapshotContext(Object... keysAndValues) {
        // Keys and values alternate, e.g. ("limit", 10, "sort", "name") gives two parameters.
        super(keysAndValues);
    }

    /** A copy of other parameters. */
    protected SnapshotContext(StateParameters other) {
        // Copies the parameters of another instance through StateParameters.
        super(other);
    }
}
