package com.mia.core.lm;

import com.mia.core.util.OperatingSystem;

import java.io.File;
import java.util.List;

/**
 * The LicenseManager manages the communication with the provider and return usable {@link LmConnection}.
 *
 * @see #openConnection(LmFeature, LmConnectionListener)
 * @deprecated
 */
@Deprecated
public abstract class LicenseManager {

    /**
     * Same test as LmUtil.canUseStandardManager: true only when OperatingSystem reports Windows or
     * Windows Vista.
     */
    public static final boolean canUseStandardManager() {
        if (OperatingSystem.isWindows() || OperatingSystem.isWindowsVista()) {
            return true;
        }

        return false;
    }

    /**
     * No longer supported, always throws an {@link UnsupportedOperationException}.
     *
     * @param provider a provider providing low-level connection to the license provider
     * @param gapProperitesFile the non encrypted properties file
     * @param encryptedProperitesFile the encrypted properties file
     * @return never returns
     */
    public static final LicenseManager newInstance(
        LmProvider provider,
        File gapProperitesFile,
        File encryptedProperitesFile) {
        // Always throws, whatever the arguments, so none of them is read or checked. Instances
        // come only from subclasses through the protected constructor.
        throw new UnsupportedOperationException("This method is no longer supported");
    }

    /**
     * The protected empty constructor.
     */
    protected LicenseManager() {
    // do nothing
    }

    /**
     * Returns the manager name.
     *
     * @return the manager name
     */
    public abstract String getName();

    /**
     * Opens a connection on a feature.
     *
     * @param feature the feature to connect
     * @param listener the {@link LmConnectionListener} notified of the end of the connection.
     * @return a connection on the feature
     */
    public abstract LmConnection openConnection(LmFeature feature, LmConnectionListener listener);

    /**
     * opens a connection on multiple features.
     *
     * @param features the features to connect
     * @param listener the {@link LmConnectionListener} notified of the end of the connection.
     * @return a connection on the features
     */
    public abstract LmConnection openConnection(LmFeature[] features, LmConnectionListener listener);

    /**
     * Test if the feature is available.
     *
     * @param feature the feature
     * @return the test result
     */
    public abstract String testFeatureAvailability(LmFeature feature);

    /**
     * returns a list of names of available features on the currently used license provider.
     *
     * @return a list of names of available features on the currently used license provider
     */
    public abstract List<String> getAvailableFeaturesNames();
}
