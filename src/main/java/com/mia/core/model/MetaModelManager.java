package com.mia.core.model;

import java.util.Collection;

/**
 * Registry of metamodel factories looked up and removed by FactoryID; close clears the registry
 * and its resources.
 */
@Deprecated
public interface MetaModelManager {

	/**
	 * This method will return the collection of metamodels references in the
	 * manager.
	 */
	Collection getMetaModelFactories();
	
	
	/**
	 * This method will return the metamodel factory with the specified id.
	 */
	MetaModelFactory getMetaModelFactory(FactoryID id);
	

	/**
	 * This method will remove the metamodels with the specified id.
	 */
	void removeMetamodelFactory(FactoryID id);
	

	/**
	 * This method adds the specified metamodels to the manager.
	 * 
	 * @param metaModel
	 *            metamodel reference needed to register the concerned metamodel.
	 */
	void addMetamodelFactory(MetaModelFactory metaModel);
	
	/**
	 * This method is mainly used in order to perform a clear action on the 
	 * metamodel manager in order to clear up any associated resources such as
	 * the metamodels contained in the manager. 
	 */
	void close();
}
