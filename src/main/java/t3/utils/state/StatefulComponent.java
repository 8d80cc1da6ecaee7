package t3.utils.state;

/**
 * {@link Restorable} under the names the settings tabs and value editors use.
 */
public interface StatefulComponent extends Restorable {

    /** Rebuilds a component of the class from its kept state, or returns null when none is kept. */
    @SuppressWarnings("unchecked")
    static <T> T lookup(Class<T> type, StateParameters params) {
        // Unchecked: a state may build a component of another class, which then fails with
        // ClassCastException at the caller.
        return (T) Restorable.restore(type, params);
    }

    /** Same as {@link #initState()}. */
    default void register() {
        initState();
    }

    /** Same as {@link #applyRestoredState()}. */
    default void restoreState() {
        applyRestoredState();
    }

    /** Same as {@link #saveControls(ComponentState)}. */
    default void saveState(ComponentState state) {
        saveControls(state);
    }

    /** The component's current state; by default {@link #getValueState()}. */
    default ComponentState newSubordinateState() {
        // getSnapshot calls this, and this calls getValueState; overriding either changes what is
        // saved.
        return getValueState();
    }

    /** The component's current values as state; null when the component keeps none. */
    default StateData getValueState() {
        // With null no state is saved on dispose, and addSubordinate adds nothing for the
        // component.
        return null;
    }

    @Override
    default ComponentState getSnapshot() {
        return newSubordinateState();
    }
}
