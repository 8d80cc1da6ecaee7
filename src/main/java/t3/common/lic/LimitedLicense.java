package t3.common.lic;

import t3.utils.Feature;

/**
 * The licence the program runs under without a validated key: a limited trial that grants no
 * licensed feature (its limits, such as the data-masking document limit, apply).
 */
public class LimitedLicense implements License {

    @Override
    public boolean isTrial() {
        // Always a trial, so the trial limits apply.
        return true;
    }

    @Override
    public boolean isProofOfConcept() {
        return false;
    }

    @Override
    public boolean hasFeature(Feature feature) {
        // No feature is ever granted, whatever is asked.
        return false;
    }
}
