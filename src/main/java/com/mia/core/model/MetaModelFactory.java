package com.mia.core.model;

import com.mia.core.lm.LicenseManager;
import com.mia.core.lm.LmException;
import com.mia.openapi.IMIAEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * getReaderFactory and getWriterFactory are overloaded on FactoryID and String, so a bare null
 * argument does not compile without a cast.
 */
@Deprecated
public interface MetaModelFactory extends Factory
{
	/**
	 * Returns the factory configuration.
	 */
	FactoryConfiguration getConfiguration();
	
	/**
	 * Returns the parent <code>MetaModelManager</code>.
	 */
	MetaModelManager getManager();

	/**
	 * Returns the metamodels signature. The signature is the list of handled metamodel identifiers.
	 */
	List<String> getSignature();

	/**
	 * Returns <code>true</code> if this <code>MetaModelFactory</code> is a composite MetaModel factory.
	 */
	boolean isCompositeMetaModel();

	IMIAEnvironment getEnvironment();

	/**
	 * Activates this <code>MetaModelFactory</code>.
	 */
	void activate() throws IOException;

	/**
	 * Reports the state that activate, which may fail with IOException, is meant to reach.
	 */
	boolean isActivated();

	/**
	 * Checks license of obtaining this <code>MetaModelFactory</code>.
	 * 
	 * @throws LmException if an error occurred during license checking.
	 */
	void checkLicense(String licenseName, LicenseManager eplLManager) throws LmException;

	/**
	 * Returns the version of metamodels handled by this <code>MetaModelFactory</code>.
	 */
	String getVersion();
	

	/**
	 * Returns the <code>Collection</code> of registered <code>ModelReaderFactory</code>s.
	 * 
	 * @see ModelReaderFactory#compareTo(java.lang.Object)
	 * @see ModelReaderFactory
	 */
	Collection getReaderFactories();

	/**
	 * Returns the <code>ModelReaderFactory</code> that provides the <code>ModelReader</code> with the specified
	 * factory id.
	 */
	ModelReaderFactory getReaderFactory(FactoryID factoryID);

	/**
	 * Returns the <code>ModelReaderFactory</code> that provides the <code>ModelReader</code> with the specified
	 * factory name.
	 */
	ModelReaderFactory getReaderFactory(String factoryName);

	/**
	 * Returns the default <code>ModelReaderFactory</code> associated to the specified factory kind.
	 * 
	 * @return ModelReaderFactory associated to the specified factory kind
	 */
	ModelReaderFactory getDefaultReaderFactory(FactoryKind kind);

	/**
	 * Returns the collection of writer factories.
	 * 
	 * @see ModelWriterFactory#compareTo(java.lang.Object)
	 * @see ModelWriterFactory
	 */
	Collection getWriterFactories();

	/**
	 * Returns the <code>ModelWriterFactory</code> that provides the <code>ModelWriter</code> with the specified
	 * factory id.
	 */
	ModelWriterFactory getWriterFactory(FactoryID id);

	/**
	 * Returns the <code>ModelWriterFactory</code> that provides the <code>ModelWriter</code> with the specified name.
	 */
	ModelWriterFactory getWriterFactory(String name);

	/**
	 * Returns the default <code>ModelWriterFactory</code> associated to the specified factory kind.
	 * 
	 * @return ModelWriterFactory the default model writer factory associated to the specified factory kind
	 */
	ModelWriterFactory getDefaultWriterFactory(FactoryKind kind);
}
