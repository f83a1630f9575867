/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates features and managers. The managers it creates refuse every connection, with the reason
 * that no licence server answers for the given type, server and licence file.
 */
public interface ILmFactory {
    ILmFactory INSTANCE = new ILmFactory() {
    };

    default ILmFeature createLmFeature(final String name, final String version) {
        return new ILmFeature() {
            public String getName() {
                return name;
            }

            public String getVersion() {
                return version;
            }
        };
    }

    default ILmManager createLmManager(final LmType type, final Map<String, Object> properties) {
        final String suppliers = type + " server " + properties.get("SERVER_HOST") + ", licence file " //-NLS-1$ //-NLS-2$
            + properties.get("LICENSE_FILE"); //-NLS-1$
        final String reason = "No licence could be obtained from " + suppliers; //-NLS-1$
        return new ILmManager() {
            public String getName() {
                return type.name();
            }

            public ILmConnection openConnection(ILmFeature feature, ILmConnectionListener listener) {
                return refused(feature);
            }

            public ILmConnection openConnection(ILmFeature[] features, ILmConnectionListener listener) {
                return refused(features.length == 0 ? null : features[0]);
            }

            public String checkFeatureAvailability(ILmFeature feature) {
                return reason;
            }

            public List<String> getAvailableFeaturesNames() {
                return Collections.emptyList();
            }

            public String getLicenseKeySuppliers() {
                return suppliers;
            }

            private ILmConnection refused(final ILmFeature feature) {
                return new ILmConnection() {
                    private int id;

                    public void close() {
                    }

                    public boolean isActive() {
                        return false;
                    }

                    public void suspend() {
                    }

                    public void resume() {
                    }

                    public boolean isRefused() {
                        return true;
                    }

                    public String getConnectionError() {
                        return reason;
                    }

                    public void checkAccess(String action) throws LmException {
                        throw new LmException(reason);
                    }

                    public boolean isClosed() {
                        return true;
                    }

                    public IAccessPolicy getAccessPolicy() {
                        return IAccessPolicy.DEFAULT_POLICY;
                    }

                    public void setAccessPolicy(IAccessPolicy policy) {
                    }

                    public ILmFeature getFeature() {
                        return feature;
                    }

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getIdAsString() {
                        return String.valueOf(id);
                    }

                    public String getElectedLicenseKeySupplier() {
                        return ""; //-NLS-1$
                    }

                    public void setElectedLicenseKeySupplier(String supplier) {
                    }

                    public int getDaysLeft() {
                        return 0;
                    }

                    public void setDaysLeft(int days) {
                    }
                };
            }
        };
    }
}
