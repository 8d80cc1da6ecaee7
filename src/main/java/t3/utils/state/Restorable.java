package t3.utils.state;

/**
 * A UI component whose state is kept while the program runs: when a component of the same
 * kind is built again, {@link #restore(Class, StateParameters)} rebuilds it from the state the
 * last one left (saved on {@link #notifyStateChanged()} and when it is disposed).
 */
public interface Restorable {

    /** The component's current state. */
    ComponentState getSnapshot();

    /** Rebuilds a component of the class from its kept state, or returns null when none is kept. */
    static Restorable restore(Class<?> type, StateParameters params) {
        // Null means nothing is kept for the class, and the caller builds a fresh component.
        return StateRegistry.restore(type, params);
    }

    /** Starts keeping this component's state (saved when it changes and when it is disposed). */
    default void initState() {
        // Only SWT widgets get a dispose listener; any other component is saved only through
        // notifyStateChanged.
        StateRegistry.register(this);
    }

    /** Saves this component's state now. */
    default void notifyStateChanged() {
        StateRegistry.save(this);
    }

    /** Names an input control whose value belongs to the state. */
    default void registerControl(org.eclipse.swt.widgets.Control control, String key) {
        control.setData("stateKey", key);
    }

    /** Puts the values of this component's input controls into the state. */
    default void saveControls(ComponentState state) {
        StateRegistry.saveControls(this, state);
    }

    /** Sets this component's input controls from the state it is being restored from. */
    default void applyRestoredState() {
        // The state is only set while a restore runs createComponent on this thread; called
        // elsewhere, this does nothing.
        ComponentState state = StateRegistry.restoring();
        if (state != null) {
            restoreCommonState(state);
        }
    }

    /** Sets this component's input controls from the state. */
    default void restoreCommonState(ComponentState state) {
        // Controls are matched by position, so adding or reordering controls changes which saved
        // value each gets.
        StateRegistry.applyControls(this, state);
    }
}
