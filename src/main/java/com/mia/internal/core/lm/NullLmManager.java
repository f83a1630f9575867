/*
 * Stands in for a real license manager and grants only inert connections. Each openConnection call
 * returns a new DisabledLmConnection carrying the exception given to the constructor, or null.
 * Feature checks report no problem, the feature list is empty and no key suppliers are listed.
 */
package com.mia.internal.core.lm;

import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmConnectionListener;
import com.mia.itmf.lm.core.ILmFeature;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.itmf.lm.core.LmException;

import java.util.Collections;
import java.util.List;

public class NullLmManager implements ILmManager {

    /**
     * Built with the no-argument constructor, so its connections carry a null error and report an
     * empty connection error string.
     */
    public static final NullLmManager INSTANCE = new NullLmManager();
    /**
     * Passed to every connection this manager opens; null unless the second constructor was used.
     */
    private LmException               error;

    public NullLmManager() {
    }

    public NullLmManager(LmException error) {
        this.error = error;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#getName()
     */
    @Override
    public String getName() {
        // Fixed display name, the same for every instance.
        return "(No license manager)"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#openConnection(com.mia.itmf.lm.core.ILmFeature, com.mia.itmf.lm.core.ILmConnectionListener)
     */
    @Override
    public ILmConnection openConnection(ILmFeature feature, ILmConnectionListener listener) {
        // always grant a disabled connection
        return new DisabledLmConnection(error);
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#openConnection(com.mia.itmf.lm.core.ILmFeature[], com.mia.itmf.lm.core.ILmConnectionListener)
     */
    @Override
    public ILmConnection openConnection(ILmFeature[] feature, ILmConnectionListener listener) {
        // always grant a disabled connection
        return new DisabledLmConnection(error);
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#checkFeatureAvailability(com.mia.itmf.lm.core.ILmFeature)
     */
    @Override
    public String checkFeatureAvailability(ILmFeature feature) {
        // never fail
        return null;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#getAvailableFeaturesNames()
     */
    @Override
    public List<String> getAvailableFeaturesNames() {
        // An immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmManager#getLicenseKeySuppliers()
     */
    @Override
    public String getLicenseKeySuppliers() {
        // Returns null rather than an empty string, so callers must check before using it.
        return null;
    }

}
