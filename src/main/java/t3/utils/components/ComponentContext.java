package t3.utils.components;

import t3.utils.snapshot.SnapshotContext;
import t3.utils.state.StateParameters;

/**
 * {@link StateParameters} as the IntelliShell tab state names them.
 */
public class ComponentContext extends SnapshotContext {

    /** Parameters from alternating keys and values. */
    public ComponentContext(Object... keysAndValues) {
        super(keysAndValues);
    }

    /** A copy of other parameters. */
    public ComponentContext(StateParameters other) {
        super(other);
    }
}
