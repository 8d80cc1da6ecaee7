package t3.utils.snapshot;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * {@link ComponentState} as IntelliShell names it.
 */
public abstract class Snapshot extends ComponentState {

    /** An empty snapshot. */
    public Snapshot() {
    }

    /** A snapshot holding the given values. */
    public Snapshot(Map<String, Object> values) {
        // The values go to ComponentState unchanged.
        super(values);
    }
}
