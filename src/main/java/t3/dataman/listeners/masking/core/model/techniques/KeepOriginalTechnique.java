package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Keep original": keeps the value as it is.
 */
public class KeepOriginalTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "keepOriginal";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static KeepOriginalTechnique create(Composite parent) {
        return new KeepOriginalTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Keep original";
    }

    @Override
    public Object mask(Object value, Random random) {
        // Unchanged, but still counted as masked. A unit with no rule run also reports this
        // technique as its most common.
        return value;
    }

    @Override
    public MaskingMethod copy() {
        KeepOriginalTechnique m = new KeepOriginalTechnique();
        m.options.putAll(options);
        return m;
    }
}
