/*
 * Connection that reports itself as refused, inactive and closed from creation; lifecycle calls
 * and setters do nothing, and its only state is the error it was created with, whose message
 * becomes the connection error text.
 */
package com.mia.internal.core.lm;

import com.mia.itmf.lm.core.IAccessPolicy;
import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmFeature;
import com.mia.itmf.lm.core.LmException;

/**
 * Represents a refused connection
 *
 */
class RefusedConnection implements ILmConnection
{
    private LmException error;
    
    RefusedConnection(LmException anException) {
        this.error = anException;
    }
    
    public void close()
    {
    }

    public boolean isActive()
    {
        return false;
    }

    public void suspend()
    {
    }

    public void resume()
    {
    }

    public boolean isRefused()
    {
        return true;
    }

    public String getConnectionError()
    {
        // A null error, as passed by the no-argument license manager, yields an empty string
        // rather than null.
        if (this.error == null) {
            return "";
        } else {
            return this.error.getMessage();
        }
    }

    /**
     * Returns without throwing for every access ID, even though the connection is refused.
     */
    public void checkAccess(String accessID) throws LmException {}

	public boolean isClosed() {
		return true;
	}


    /**
     * Always the shared default policy, since setAccessPolicy stores nothing.
     */
    public IAccessPolicy getAccessPolicy() {
        return IAccessPolicy.DEFAULT_POLICY;
    }

    public ILmFeature getFeature() {
        return null;
    }

    public int getId() {
        return 0;
    }

    public void setId(int connectionId) {
    }

    public String getElectedLicenseKeySupplier() {
        return "";
    }

    public void setElectedLicenseKeySupplier(String providerName) {
    }

    public int getDaysLeft() {
        return 0;
    }
    public void setDaysLeft(int nbDays)
    {
    }
    public void setAccessPolicy(IAccessPolicy policy)
    {
    }

	@Override
	public String getIdAsString() {
		return null;
	}

}
