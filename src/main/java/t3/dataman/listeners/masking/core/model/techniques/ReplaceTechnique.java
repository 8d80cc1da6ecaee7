package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Replace": replaces the value with the option "value" (default "xxxxx").
 */
public class ReplaceTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "replace";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static ReplaceTechnique create(Composite parent) {
        return new ReplaceTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Replace";
    }

    @Override
    public Object mask(Object value, Random random) {
        // containsKey, so a "value" option set to null replaces with null rather than the default.
        return options.containsKey("value") ? options.get("value") : "xxxxx";
    }

    @Override
    public MaskingMethod copy() {
        ReplaceTechnique m = new ReplaceTechnique();
        m.options.putAll(options);
        return m;
    }
}
