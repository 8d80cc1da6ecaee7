package t3.dataman.listeners.masking.core.model.techniques;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Shuffle": gives each document the value of the field of another document of the collection (the values shuffled).
 */
public class ShuffleTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "shuffle";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static ShuffleTechnique create(Composite parent) {
        return new ShuffleTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Shuffle";
    }

    /**
     * Filled by prepare and emptied by mask, so each collected value is handed out once, in
     * shuffled order. A copy starts empty.
     */
    private final Deque<Object> shuffled = new ArrayDeque<>();

    @Override
    public void prepare(List<Object> values, Random random) {
        List<Object> copy = new ArrayList<>(values);
        Collections.shuffle(copy, random);
        shuffled.clear();
        shuffled.addAll(copy);
    }

    @Override
    public Object mask(Object value, Random random) {
        // Once the queue is exhausted, values are left as they are.
        return shuffled.isEmpty() ? value : shuffled.poll();
    }

    @Override
    public MaskingMethod copy() {
        ShuffleTechnique m = new ShuffleTechnique();
        m.options.putAll(options);
        return m;
    }
}
