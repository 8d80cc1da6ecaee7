package t3.dataman.listeners.masking.core.model.techniques;

import java.util.Date;
import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Randomize date": moves a date by a random number of days up to the option "days" (default 30) either way.
 */
public class RandomizeDateTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "randomizeDate";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static RandomizeDateTechnique create(Composite parent) {
        return new RandomizeDateTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Randomize date";
    }

    @Override
    public Object mask(Object value, Random random) {
        // Non-dates, null included, pass through unchanged.
        if (!(value instanceof Date)) {
            return value;
        }
        // Truncated to whole days: 1.5 gives 1.
        long days = (long) number("days", 30);
        // nextDouble() is in [0, 1), so the shift lies in [-days, +days) days. With 30 days, that
        // is up to 2,592,000,000 ms.
        long shift = days == 0 ? 0 : (long) ((random.nextDouble() * 2 - 1) * days * 86_400_000L);
        return new Date(((Date) value).getTime() + shift);
    }

    @Override
    public MaskingMethod copy() {
        RandomizeDateTechnique m = new RandomizeDateTechnique();
        m.options.putAll(options);
        return m;
    }
}
