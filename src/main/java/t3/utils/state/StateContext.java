package t3.utils.state;

/**
 * The name the value range editor uses for {@link StateParameters}.
 */
public class StateContext extends StateParameters {

    /** Parameters from alternating keys and values. */
    public StateContext(Object... keysAndValues) {
        // Pairs as in StateParameters; a trailing key without a value is dropped.
        super(keysAndValues);
    }

    /** A copy of other parameters. */
    public StateContext(StateParameters other) {
        super(other);
    }
}
