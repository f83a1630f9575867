/*
 * Adapts a MetamodelDefinition to the MetaModelFactory interface, taking only its name and version
 * from the definition. Reader and writer factories, configuration, environment, manager, signature
 * and properties all come back null, and activation, license checks and property writes do
 * nothing. The factory reports itself as already activated and not composite, so it needs no setup
 * calls before use.
 */
package com.mia.internal.core.migratedmodel;

import com.mia.core.lm.LicenseManager;
import com.mia.core.lm.LmException;
import com.mia.core.model.FactoryConfiguration;
import com.mia.core.model.FactoryID;
import com.mia.core.model.FactoryKind;
import com.mia.core.model.MetaModelFactory;
import com.mia.core.model.MetaModelManager;
import com.mia.core.model.ModelReaderFactory;
import com.mia.core.model.ModelWriterFactory;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.IMIAEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Default MetaModelFactory backed by a MetamodelDefinition; most members are stubs.
 * 
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class DefaultMigratedMetaModelFactory implements MetaModelFactory {

    // Sole state; getName, getID and getVersion read it on every call, so none of those values are
    // cached.
    private final MetamodelDefinition metamodelDefinition;

    /**
     * @return the metamodelDefinition
     */
    private final MetamodelDefinition getMetamodelDefinition() {
        return metamodelDefinition;
    }

    // Stored without a null check; getName, getID and getVersion then throw NullPointerException
    // on a null delegate.
    public DefaultMigratedMetaModelFactory(MetamodelDefinition delegate) {
        metamodelDefinition = delegate;
    }
    
    @Override
    public void activate() throws IOException {
    }

    @Override
    public void checkLicense(String featureName, LicenseManager licenseManager) throws LmException {
    }

    @Override
    public FactoryConfiguration getConfiguration() {
        return null;
    }

    @Override
    public ModelReaderFactory getDefaultReaderFactory(FactoryKind kind) {
        return null;
    }

    @Override
    public ModelWriterFactory getDefaultWriterFactory(FactoryKind kind) {
        return null;
    }

    @Override
    public IMIAEnvironment getEnvironment() {
        return null;
    }

    @Override
    public MetaModelManager getManager() {
        return null;
    }

    @Override
    public Collection getReaderFactories() {
        return null;
    }

    @Override
    public ModelReaderFactory getReaderFactory(FactoryID id) {
        return null;
    }

    @Override
    public ModelReaderFactory getReaderFactory(String name) {
        return null;
    }

    @Override
    public List<String> getSignature() {
        return null;
    }

    @Override
    public String getVersion() {
        String ver = getMetamodelDefinition().getVersion();
        // A definition without a version gives an empty string, so callers always get a non-null
        // version.
        if (ver==null) {
            ver = "";
        }
        return ver;
    }

    @Override
    public Collection getWriterFactories() {
        return null;
    }

    @Override
    public ModelWriterFactory getWriterFactory(FactoryID id) {
        return null;
    }

    @Override
    public ModelWriterFactory getWriterFactory(String name) {
        return null;
    }

    // Reports true although activate does nothing, so callers need not call activate first.
    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean isCompositeMetaModel() {
        return false;
    }

    // Builds the ID from the definition name, so definitions sharing a name yield IDs created from
    // the same string.
    @Override
    public FactoryID getID() {
        return FactoryID.create(getMetamodelDefinition().getName());
    }

    @Override
    public String getName() {
        return getMetamodelDefinition().getName();
    }
    
    @Override
    public String getProperty(String name) {
        return null;
    }

	@Override
	public void setProperty(String name, String value) {
		// Do nothing		
	}

    // Returns 0 for any argument, so every factory compares equal and a stable sort keeps them in
    // input order.
    @Override
	public int compareTo(Object o) {
		return 0;
	}

}
