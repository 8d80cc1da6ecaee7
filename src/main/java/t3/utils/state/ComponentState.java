package t3.utils.state;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved state of a UI component: its type and version, named values, and the states of its
 * subordinate components. The state rebuilds its component with
 * {@link #createComponent(StateParameters)}.
 */
public abstract class ComponentState {

    /**
     * Insertion order of the values is kept.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * One state per key: a second subordinate of the same class replaces the first.
     */
    private final Map<String, ComponentState> subordinates = new HashMap<>();

    /** An empty state. */
    public ComponentState() {
    }

    /** A state holding the given values. */
    public ComponentState(Map<String, Object> values) {
        // The values are copied; later changes to the map are not seen.
        this.values.putAll(values);
    }

    /** Name of the kind of component this state belongs to. */
    public abstract String getType();

    /** Version of the state's layout. */
    public abstract int getVersion();

    /** Rebuilds the component from this state. */
    public abstract Restorable createComponent(StateParameters params);

    /** The value of the key, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    /** Same as {@link #get(String)}. */
    public Object getProperty(String key) {
        return get(key);
    }

    /** Stores a value under the key. */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** Stores the current state of a subordinate component, under its subordinate key. */
    public void addSubordinate(Restorable component) {
        ComponentState state = component.getSnapshot();
        // A component that keeps no state adds nothing, and a state stored earlier under its key
        // stays.
        if (state != null) {
            subordinates.put(keyOf(component.getClass()), state);
        }
    }

    /** Same as {@link #addSubordinate(Restorable)}. */
    public void put(Restorable component) {
        addSubordinate(component);
    }

    ComponentState getSubordinate(String key) {
        return subordinates.get(key);
    }

    /**
     * The key a component class is saved under: what its static getSubordinateStateKey()
     * returns, or else the class name.
     */
    static String keyOf(Class<?> type) {
        // getMethod also finds an inherited public method, so a subclass shares its superclass's
        // key.
        try {
            Method method = type.getMethod("getSubordinateStateKey");
            return (String) method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing, non-static or failing method, or one that returns no String, falls back
            // to the class name.
            return type.getName();
        }
    }
}
