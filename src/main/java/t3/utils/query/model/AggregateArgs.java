package t3.utils.query.model;

import java.util.List;

/** The argument values of an aggregate call, as parsed from the statement. */
public class AggregateArgs {
    private final List<Object> values;

    public AggregateArgs(List<Object> values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    /** The argument at index when it is of the type, else null. */
    public Object get(int index, Class<?> type) {
        Object value = values.get(index);
        return type.isInstance(value) ? value : null;
    }

    public Object getObject(int index) {
        return values.get(index);
    }
}
