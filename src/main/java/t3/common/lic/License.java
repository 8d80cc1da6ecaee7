package t3.common.lic;

import t3.utils.Feature;

/**
 * A licence of the program: its kind and the features it grants.
 */
public interface License {

    /** True for a trial licence. */
    boolean isTrial();

    /** True for a proof-of-concept licence. */
    boolean isProofOfConcept();

    /** True if the licence grants the feature. */
    boolean hasFeature(Feature feature);
}
