package com.mia.internal.core.lm;

import com.mia.itmf.lm.core.IAccessPolicy;
import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmFeature;
import com.mia.itmf.lm.core.LmException;

/** Useful if we can't create a real license manager connection */
class DisabledLmConnection implements ILmConnection {

    /**
     * Cause of the failed connection. It may be null, in which case getConnectionError reports an
     * empty message.
     */
    private LmException  error;

    DisabledLmConnection(LmException error) {
        this.error = error;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#close()
     */
    @Override
    public void close() {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#isActive()
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#suspend()
     */
    @Override
    public void suspend() {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#resume()
     */
    @Override
    public void resume() {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#isRefused()
     */
    @Override
    public boolean isRefused() {
        // Reported as refused, inactive and closed from the start. checkAccess never throws, so
        // this connection does not block any action.
        return true;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getConnectionError()
     */
    @Override
    public String getConnectionError() {
        // A missing error yields an empty string rather than null.
        if (error == null) {
            return "";
        }
        return error.getMessage();
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#checkAccess(java.lang.String)
     */
    @Override
    public void checkAccess(String action) throws LmException {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#isClosed()
     */
    @Override
    public boolean isClosed() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getAccessPolicy()
     */
    @Override
    public IAccessPolicy getAccessPolicy() {
        // Falls back to the default policy so that callers get a policy even without a real
        // connection.
        return IAccessPolicy.DEFAULT_POLICY;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getFeature()
     */
    @Override
    public ILmFeature getFeature() {
        // No feature is bound, so callers must handle null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getId()
     */
    @Override
    public int getId() {
        // The setters are no-ops, so the id and days left stay 0 whatever is set.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#setId(int)
     */
    @Override
    public void setId(int id) {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getElectedLicenseKeySupplier()
     */
    @Override
    public String getElectedLicenseKeySupplier() {
        // This returns an empty string while getIdAsString returns null, so callers must handle
        // both kinds of absent value.
        return "";
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#setElectedLicenseKeySupplier(java.lang.String)
     */
    @Override
    public void setElectedLicenseKeySupplier(String id) {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getDaysLeft()
     */
    @Override
    public int getDaysLeft() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#setDaysLeft(int)
     */
    @Override
    public void setDaysLeft(int n) {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#setAccessPolicy(com.mia.itmf.lm.core.IAccessPolicy)
     */
    @Override
    public void setAccessPolicy(IAccessPolicy p) {

    }

    /* (non-Javadoc)
     * @see com.mia.itmf.lm.core.ILmConnection#getIdAsString()
     */
    @Override
    public String getIdAsString() {
        return null;
    }

}
