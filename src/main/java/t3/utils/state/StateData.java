package t3.utils.state;

import java.util.Map;

/**
 * {@link ComponentState} as the value range editor names it: format version and a component
 * made from a {@link StateContext}.
 */
public abstract class StateData extends ComponentState {

    /** An empty state. */
    public StateData() {
    }

    /** A state holding the given values. */
    public StateData(Map<String, Object> values) {
        super(values);
    }

    /** Version of the state's layout. */
    public abstract int getFormatVersion();

    /** Rebuilds the component from this state. */
    public abstract StatefulComponent createComponent(StateContext context);

    @Override
    public int getVersion() {
        // The format version is the state's version.
        return getFormatVersion();
    }

    @Override
    public Restorable createComponent(StateParameters params) {
        // Other parameter objects are copied into a StateContext, so subclasses need only the
        // StateContext form.
        return createComponent(params instanceof StateContext ? (StateContext) params : new StateContext(params));
    }
}
