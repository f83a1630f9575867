/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

import java.util.List;

/**
 * A licence manager: it opens connections for features.
 */
public interface ILmManager {
    String getName();

    ILmConnection openConnection(ILmFeature feature, ILmConnectionListener listener);

    ILmConnection openConnection(ILmFeature[] features, ILmConnectionListener listener);

    /**
     * @return null when the feature is available, else the reason why not
     */
    String checkFeatureAvailability(ILmFeature feature);

    List<String> getAvailableFeaturesNames();

    String getLicenseKeySuppliers();
}
