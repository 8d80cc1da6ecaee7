package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Redact field": removes the field from the document.
 */
public class RedactFieldTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "redact";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static RedactFieldTechnique create(Composite parent) {
        return new RedactFieldTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Redact field";
    }

    @Override
    public Object mask(Object value, Random random) {
        // REMOVE makes the unit delete the key. The removal still counts as a masked value.
        return REMOVE;
    }

    @Override
    public MaskingMethod copy() {
        RedactFieldTechnique m = new RedactFieldTechnique();
        m.options.putAll(options);
        return m;
    }
}
