package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Mask partially": keeps the last characters of the value's text (option "visible", default 4) and replaces the others with '*'.
 */
public class MaskPartiallyTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "maskPartially";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static MaskPartiallyTechnique create(Composite parent) {
        return new MaskPartiallyTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Mask partially";
    }

    @Override
    public Object mask(Object value, Random random) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        // A value shorter than "visible" keeps all its characters and so stays as it is.
        int keep = (int) Math.min(s.length(), number("visible", 4));
        // "4111222233334444" with visible 4 gives "************4444". The result is always a
        // string.
        return "*".repeat(s.length() - keep) + s.substring(s.length() - keep);
    }

    @Override
    public MaskingMethod copy() {
        MaskPartiallyTechnique m = new MaskPartiallyTechnique();
        m.options.putAll(options);
        return m;
    }
}
