package t3.utils.components;

import java.util.Map;

import t3.utils.snapshot.Snapshot;
import t3.utils.state.Restorable;
import t3.utils.state.StateParameters;

/**
 * The saved state of an IntelliShell tab: a {@link Snapshot} whose component is made by
 * {@link #createInstance(ComponentContext)}.
 */
public abstract class ComponentBase extends Snapshot {

    /** An empty state. */
    public ComponentBase() {
    }

    /** A state holding the given values. */
    public ComponentBase(Map<String, Object> values) {
        super(values);
    }

    /** Rebuilds the component from this state. */
    public abstract ComponentInstance createInstance(ComponentContext context);

    @Override
    public Restorable createComponent(StateParameters params) {
        return createInstance(params instanceof ComponentContext ? (ComponentContext) params : new ComponentContext(params));
    }
}
