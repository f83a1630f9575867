package com.mia.core.lm;

import java.util.List;

/**
 * A LmProvider allows a {@link LicenseManager} to handle checkin and checkout license features.
 *
 * @deprecated
 */
@Deprecated
public interface LmProvider {
    /**
     * gets the error when the provider fails.
     *
     * @param connection the connection which wants to get the error
     * @return a message describing the error
     */
    String err(LmConnection connection);

    /**
     * checks out a key requested by a connection
     *
     * @param connection the connection which asks for the key
     * @param value the name of the requested key
     * @param requested the number of requested keys for the feature.
     * @return the number of allowed keys.
     */
    int out(LmConnection connection, String value, int requested);

    /**
     * checks in a key which has been requested by a connection.
     *
     * @param connection the connection which asked for the key
     */
    void in(LmConnection connection);

    /**
     * heartbeat for a key which has been requested by a connection.
     *
     * @param connection the connection which asked for the key
     * @return the heartbeat result
     */
    int hb(LmConnection connection);

    /**
     * returns a list of names of available features on the currently used license provider.
     *
     * @param serverHost the server whose provider must provide keys
     * @return a list of names of available features on the currently used license provider
     */
    public abstract List<String> getAvailableFeaturesNames(String serverHost);

    /**
     * Test if the feature is available.
     *
     * @param feature the feature
     * @param serverHost the provider host
     * @return the test result
     */
    String testFeatureAvailability(LmFeature feature, String serverHost);
}
