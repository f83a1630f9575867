/*
 * Stands in for a license manager when none is available: every connection it opens is a refused
 * connection carrying the optional LmException given at construction, so callers can read why
 * licensing failed. It advertises no features and no key suppliers.
 */
package com.mia.internal.core.lm;

import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmConnectionListener;
import com.mia.itmf.lm.core.ILmFeature;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.itmf.lm.core.LmException;

import java.util.Collections;
import java.util.List;

/**
 * Implementation encapsulating the "no license manager" situation
 */
public class NoLmManager implements ILmManager
{
    /**
     * Shared instance built with no error, so its refused connections report an empty error
     * message.
     */
    public static final NoLmManager INSTANCE = new NoLmManager(); 

    private LmException error;
    
    public NoLmManager()
    {
        this.error = null;
    }
    
    public NoLmManager(LmException anException) {
    	this.error = anException;
    }
    
    public String getName()
    {
        return "(No license manager)";
    }

    /**
     * Both overloads ignore the requested features and the listener, and each call returns a new
     * refused connection.
     */
    public ILmConnection openConnection(ILmFeature feature, ILmConnectionListener listener)
    {
        return new RefusedConnection(this.error);
    }

    public ILmConnection openConnection(ILmFeature[] features, ILmConnectionListener listener)
    {
        return new RefusedConnection(this.error);
    }

	public String checkFeatureAvailability(ILmFeature feature) {
		return null;
	}

	public List<String> getAvailableFeaturesNames() {
		return Collections.emptyList();
	}

    public String getLicenseKeySuppliers() {
        return null;
    }
}
