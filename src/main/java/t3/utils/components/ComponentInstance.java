package t3.utils.components;

import t3.utils.state.Restorable;

/**
 * {@link Restorable} as the IntelliShell tab names it.
 */
public interface ComponentInstance extends Restorable {
}
