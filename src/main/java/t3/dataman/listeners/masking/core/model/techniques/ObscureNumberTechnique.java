package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Obscure number": rounds a number to a multiple of the option "step" (default 10), keeping its type.
 */
public class ObscureNumberTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "obscureNumber";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static ObscureNumberTechnique create(Composite parent) {
        return new ObscureNumberTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Obscure number";
    }

    @Override
    public Object mask(Object value, Random random) {
        // Non-numbers, null included, pass through unchanged.
        if (!(value instanceof Number)) {
            return value;
        }
        double step = number("step", 10);
        // Step 10: 1234 gives 1230 and 1235 gives 1240 (halves round up). A step of 0.5 rounds to
        // halves.
        double v = Math.round(((Number) value).doubleValue() / step) * step;
        return RandomizeNumberTechnique.sameType(value, v);
    }

    @Override
    public MaskingMethod copy() {
        ObscureNumberTechnique m = new ObscureNumberTechnique();
        m.options.putAll(options);
        return m;
    }
}
