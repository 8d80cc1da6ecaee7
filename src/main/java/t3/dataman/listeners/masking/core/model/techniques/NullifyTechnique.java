package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Nullify": sets the value to null.
 */
public class NullifyTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "nullify";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static NullifyTechnique create(Composite parent) {
        return new NullifyTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Nullify";
    }

    @Override
    public Object mask(Object value, Random random) {
        // The field stays, with a null value, unlike Redact. An absent field stays absent, because
        // only existing keys are visited.
        return null;
    }

    @Override
    public MaskingMethod copy() {
        NullifyTechnique m = new NullifyTechnique();
        m.options.putAll(options);
        return m;
    }
}
