/*
 * Holds, for the run, the last snapshot of each kind of component, keyed by ComponentState.keyOf,
 * and a per-thread stack of states being restored. restore pops a saved state onto the stack while
 * the component is built, so its constructor can read restoring() and nested restores take their
 * state from the owner's subordinates. register hooks disposal to save, which overwrites the kept
 * snapshot. saveControls and applyControls store input-control values by their position in tree
 * order, so both sides rely on the same control layout.
 */
package t3.utils.state;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * Keeps the last state of each kind of component for the run, and the state being restored.
 */
final class StateRegistry {

    /**
     * Control values are keyed by this prefix and their index in inputControls order, e.g.
     * "control.0".
     */
    private static final String CONTROL_PREFIX = "control.";

    /**
     * One snapshot per key; a later save of the same kind replaces the earlier one.
     */
    private static final Map<String, ComponentState> SAVED = new ConcurrentHashMap<>();
    /**
     * The top entry is the state whose component is being constructed on this thread.
     */
    private static final ThreadLocal<Deque<ComponentState>> RESTORING = ThreadLocal.withInitial(ArrayDeque::new);

    private StateRegistry() {
    }

    static Restorable restore(Class<?> type, StateParameters params) {
        String key = ComponentState.keyOf(type);
        Deque<ComponentState> stack = RESTORING.get();
        // Inside a restore, a subordinate comes from its owner's state.
        ComponentState state = stack.isEmpty() ? SAVED.get(key) : stack.peek().getSubordinate(key);
        if (state == null) {
            return null;
        }
        // Pushed before createComponent so the constructor and nested restores see this state;
        // finally pops it even when construction throws, keeping the stack balanced.
        stack.push(state);
        Restorable component;
        try {
            component = state.createComponent(params);
        } finally {
            stack.pop();
        }
        // Registered so disposing the rebuilt component saves its state again.
        register(component);
        return component;
    }

    static ComponentState restoring() {
        // Null when no restore is in progress on this thread.
        return RESTORING.get().peek();
    }

    static void register(Restorable component) {
        // Non-widgets get no dispose listener, so their state is kept only through explicit saves.
        if (component instanceof Widget) {
            ((Widget) component).addListener(SWT.Dispose, e -> save(component));
        }
    }

    static void save(Restorable component) {
        try {
            ComponentState state = component.getSnapshot();
            // A null snapshot leaves the previously kept state in place.
            if (state != null) {
                SAVED.put(ComponentState.keyOf(component.getClass()), state);
            }
        } catch (RuntimeException e) {
            // A failing snapshot is only logged, so a dispose listener does not throw.
            Logger.warn(e, "Unable to save the state of {}", component.getClass().getSimpleName());
        }
    }

    static void saveControls(Restorable component, ComponentState state) {
        List<Control> controls = inputControls(component);
        for (int i = 0; i < controls.size(); i++) {
            Control c = controls.get(i);
            // Button is the last case because collect admits only these types; Spinner gives a
            // boxed Integer and Button a Boolean, the types applyControls checks for.
            Object value = c instanceof Text ? ((Text) c).getText()
                    : c instanceof Combo ? ((Combo) c).getText()
                    : c instanceof StyledText ? ((StyledText) c).getText()
                    : c instanceof Spinner ? (Object) ((Spinner) c).getSelection()
                    : (Object) ((Button) c).getSelection();
            state.put(CONTROL_PREFIX + i, value);
        }
    }

    static void applyControls(Restorable component, ComponentState state) {
        List<Control> controls = inputControls(component);
        for (int i = 0; i < controls.size(); i++) {
            // Values are matched to controls only by index; a missing key yields null and a
            // mismatched type is skipped, leaving that control as it is.
            Object value = state.get(CONTROL_PREFIX + i);
            Control c = controls.get(i);
            if (value instanceof String && c instanceof Text) {
                ((Text) c).setText((String) value);
            } else if (value instanceof String && c instanceof Combo) {
                ((Combo) c).setText((String) value);
            } else if (value instanceof String && c instanceof StyledText) {
                ((StyledText) c).setText((String) value);
            } else if (value instanceof Integer && c instanceof Spinner) {
                ((Spinner) c).setSelection((Integer) value);
            } else if (value instanceof Boolean && c instanceof Button) {
                ((Button) c).setSelection((Boolean) value);
            }
        }
    }

    /**
     * The component's editable controls in tree order: texts, combos, spinners, check/radio buttons;
     * result tabs come and go between runs, so their controls are left out.
     */
    private static List<Control> inputControls(Restorable component) {
        List<Control> controls = new ArrayList<>();
        // A non-composite component has no collected controls, so saving and applying do nothing.
        if (component instanceof Composite) {
            collect((Composite) component, controls);
        }
        return controls;
    }

    private static void collect(Composite parent, List<Control> controls) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Text || c instanceof Combo || c instanceof StyledText || c instanceof Spinner
                    || (c instanceof Button && (c.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0)) {
                controls.add(c);
            } else if (c instanceof Composite && !(c instanceof t3.utils.swt.ResultTabFolder)) {
                collect((Composite) c, controls);
            }
        }
    }
}
