/*
 * Presents a MetamodelDefinition as a metamodel factory that supplies only a name, an ID and a
 * version. Activation and license checks do nothing, and isActivated reports true. Reader and
 * writer factories, configuration, environment, manager, signature and property lookups all return
 * null. compareTo reports every pair as equal.
 */
package com.mia.internal.core.metamodel;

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

public class DefinitionMetaModelFactory implements MetaModelFactory {
    /**
     * Set once in the constructor; the only source of name, ID and version.
     */
    private final MetamodelDefinition definition;

    private final MetamodelDefinition getDefinition() {
        return this.definition;
    }

    public DefinitionMetaModelFactory(final MetamodelDefinition definition) {
        this.definition = definition;
    }

    @Override
    public void activate() throws IOException {
    }

    @Override
    public void checkLicense(final String name, final LicenseManager manager) throws LmException {
    }

    @Override
    public FactoryConfiguration getConfiguration() {
        return null;
    }

    @Override
    public ModelReaderFactory getDefaultReaderFactory(final FactoryKind kind) {
        return null;
    }

    @Override
    public ModelWriterFactory getDefaultWriterFactory(final FactoryKind kind) {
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
        // Returns null, not an empty collection, so callers must check before iterating.
        return null;
    }

    @Override
    public ModelReaderFactory getReaderFactory(final FactoryID id) {
        return null;
    }

    @Override
    public ModelReaderFactory getReaderFactory(final String name) {
        return null;
    }

    @Override
    public List<String> getSignature() {
        return null;
    }

    @Override
    public String getVersion() {
        // A null version becomes the empty string, so getVersion never returns null.
        String version = getDefinition().getVersion();
        if (version == null) {
            version = ""; //$NON-NLS-1$
        }
        return version;
    }

    @Override
    public Collection getWriterFactories() {
        return null;
    }

    @Override
    public ModelWriterFactory getWriterFactory(final FactoryID id) {
        return null;
    }

    @Override
    public ModelWriterFactory getWriterFactory(final String name) {
        return null;
    }

    @Override
    public boolean isActivated() {
        // True without any activation step, since activate does nothing.
        return true;
    }

    @Override
    public boolean isCompositeMetaModel() {
        return false;
    }

    @Override
    public FactoryID getID() {
        // A new ID is created from the definition name on each call, so two factories over
        // definitions with the same name get IDs built from the same name.
        return FactoryID.create(getDefinition().getName());
    }

    @Override
    public String getName() {
        return getDefinition().getName();
    }

    @Override
    public String getProperty(final String key) {
        return null;
    }

    /**
     * The value is discarded, so getProperty still returns null for this key.
     */
    @Override
    public void setProperty(final String key, final String value) {
    }

    @Override
	public int compareTo(Object other) {
		// Every comparison reports equal, so a stable sort such as Collections.sort leaves these
		// factories in their input order.
		return 0;
	}

}
