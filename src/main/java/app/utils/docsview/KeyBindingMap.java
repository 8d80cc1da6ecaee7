package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;

/**
 * Keyboard shortcuts of a view: each binding is a key with exact modifiers (SWT.MOD1...), an
 * optional condition and an action. Handing a key press to {@link #handle(int, int)} (or its
 * other names) runs the first binding that matches and says whether one did.
 */
public class KeyBindingMap {

    /** One shortcut: key, modifiers, condition and action. */
    public final class Binding {
        private final int modifiers;
        private final int keyCode;
        /**
         * Defaults to always true, so a binding without when(...) applies whenever its key and
         * modifiers match.
         */
        private Predicate<KeyBindingMap> condition = map -> true;
        /**
         * Stays null until run, action or perform is called; matches() skips such a binding, so
         * bind() alone never fires.
         */
        private Runnable action;

        Binding(int modifiers, int keyCode) {
            this.modifiers = modifiers;
            this.keyCode = keyCode;
        }

        /** The binding only applies while the condition holds. */
        public Binding when(Predicate<KeyBindingMap> condition) {
            this.condition = condition;
            return this;
        }

        /** Sets the action run by the shortcut. */
        public KeyBindingMap run(Runnable action) {
            this.action = action;
            return KeyBindingMap.this;
        }

        /** Same as {@link #run(Runnable)}. */
        public KeyBindingMap action(Runnable action) {
            return run(action);
        }

        /** Same as {@link #run(Runnable)}. */
        public KeyBindingMap perform(Runnable action) {
            return run(action);
        }

        boolean matches(int code, int stateMask) {
            // Letters compare ignoring case, so 'A' and 'a' are one key. Modifiers must be equal
            // after masking, so a MOD1 binding does not match MOD1|SHIFT. The condition is tested
            // only after key and modifiers match.
            return action != null && Character.toLowerCase(code) == Character.toLowerCase(keyCode)
                    && (stateMask & SWT.MODIFIER_MASK) == modifiers && condition.test(KeyBindingMap.this);
        }
    }

    private final List<Binding> bindings = new ArrayList<>();

    /** Adds a shortcut of the key with the modifiers (SWT.MOD1 | SWT.SHIFT...). */
    public Binding bind(int modifiers, int keyCode) {
        Binding binding = new Binding(modifiers, keyCode);
        // Bindings keep the order they were added in, and handle() runs the first match, so an
        // earlier binding of a key shadows a later one.
        bindings.add(binding);
        return binding;
    }

    /** Adds a shortcut of the key without modifiers. */
    public Binding bindKey(int keyCode) {
        return bind(0, keyCode);
    }

    /** Same as {@link #bindKey(int)}. */
    public Binding key(int keyCode) {
        return bindKey(keyCode);
    }

    /** Same as {@link #bindKey(int)}. */
    public Binding onKey(int keyCode) {
        return bindKey(keyCode);
    }

    /** Same as {@link #bind(int, int)}. */
    public Binding modKey(int modifiers, int keyCode) {
        return bind(modifiers, keyCode);
    }

    /** Same as {@link #bind(int, int)}. */
    public Binding onKeyWithModifiers(int modifiers, int keyCode) {
        return bind(modifiers, keyCode);
    }

    /** Runs the first binding matching the key press; true when one did. */
    public boolean handle(int keyCode, int stateMask) {
        // At most one action runs per key press, even when several bindings match.
        for (Binding binding : bindings) {
            if (binding.matches(keyCode, stateMask)) {
                binding.action.run();
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #handle(int, int)}. */
    public boolean handles(int keyCode, int stateMask) {
        return handle(keyCode, stateMask);
    }

    /** Same as {@link #handle(int, int)}. */
    public boolean matches(int keyCode, int stateMask) {
        // Runs the matching action just as handle() does, not only a test.
        return handle(keyCode, stateMask);
    }
}
