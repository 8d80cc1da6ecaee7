package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;

/**
 * Maps keys (a key code plus modifier mask) to actions.
 */
public class KeyBindingMap {
    private final List<Binding> bindings = new ArrayList<>();

    /** Binds the key with the given modifiers. */
    public Binding bind(int modifiers, int key) {
        Binding binding = new Binding(modifiers, key);
        bindings.add(binding);
        return binding;
    }

    /** Binds the key without modifiers. */
    public Binding bindKey(int key) {
        return bind(0, key);
    }

    /** Runs the action bound to the key, if any; true when one ran. */
    public boolean handles(int keyCode, int stateMask) {
        int mods = stateMask & SWT.MODIFIER_MASK;
        int key = Character.isLetter(keyCode) ? Character.toLowerCase(keyCode) : keyCode;
        for (Binding binding : bindings) {
            if (binding.key == key && binding.modifiers == mods && binding.condition.test(this)
                    && binding.action != null) {
                binding.action.run();
                return true;
            }
        }
        return false;
    }

    /** Same as handles. */
    public boolean handle(int keyCode, int stateMask) {
        return handles(keyCode, stateMask);
    }

    /** One key binding. */
    public static final class Binding {
        final int modifiers;
        final int key;
        Predicate<Object> condition = x -> true;
        Runnable action;

        Binding(int modifiers, int key) {
            this.modifiers = modifiers;
            this.key = Character.isLetter(key) ? Character.toLowerCase(key) : key;
        }

        /** Makes the binding apply only while the condition holds. */
        public Binding when(Predicate<Object> condition) {
            this.condition = condition;
            return this;
        }

        /** Sets the action. */
        public void run(Runnable action) {
            this.action = action;
        }

        /** Same as run. */
        public void perform(Runnable action) {
            run(action);
        }
    }
}
