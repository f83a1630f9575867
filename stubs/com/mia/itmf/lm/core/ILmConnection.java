/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

/**
 * A connection to the licence provider for a feature.
 */
public interface ILmConnection {
    void close();

    boolean isActive();

    void suspend();

    void resume();

    boolean isRefused();

    String getConnectionError();

    void checkAccess(String action) throws LmException;

    boolean isClosed();

    IAccessPolicy getAccessPolicy();

    void setAccessPolicy(IAccessPolicy policy);

    ILmFeature getFeature();

    int getId();

    void setId(int id);

    String getIdAsString();

    String getElectedLicenseKeySupplier();

    void setElectedLicenseKeySupplier(String supplier);

    int getDaysLeft();

    void setDaysLeft(int days);
}
