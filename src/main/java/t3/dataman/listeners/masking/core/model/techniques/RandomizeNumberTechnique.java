package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Randomize number": changes a number by a random share of itself up to the option "percent" (default 10) either way, keeping its type.
 */
public class RandomizeNumberTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "randomizeNumber";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static RandomizeNumberTechnique create(Composite parent) {
        return new RandomizeNumberTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Randomize number";
    }

    /** The number v in the type of the original value (Integer, Long or Double). */
    static Object sameType(Object original, double v) {
        // Integer and Long are rounded back to their type. Any other number, such as a Float,
        // comes back as a Double.
        if (original instanceof Integer) {
            return (int) Math.round(v);
        }
        if (original instanceof Long) {
            return Math.round(v);
        }
        return v;
    }

    @Override
    public Object mask(Object value, Random random) {
        // Non-numbers, null included, pass through unchanged.
        if (!(value instanceof Number)) {
            return value;
        }
        double v = ((Number) value).doubleValue();
        // 200 with percent 10 and nextDouble() 0.75: the factor is 0.5, giving 200 + 20 × 0.5 =
        // 210. Zero always stays zero.
        return sameType(value, v + v * number("percent", 10) / 100 * (random.nextDouble() * 2 - 1));
    }

    @Override
    public MaskingMethod copy() {
        RandomizeNumberTechnique m = new RandomizeNumberTechnique();
        m.options.putAll(options);
        return m;
    }
}
