/*
 * Builds a library model on a given metamodel and overrides setObjectFactory in this package, so
 * DefaultResourceForMigration can install a connector object factory after construction.
 */
package com.mia.core.migrated;

import com.mia.openapi.DefaultMIAModel;
import com.mia.openapi.MIAObjectFactory;
import com.mia.openapi.reflect.RefMetaModel;

public class DefaultMiaModel extends DefaultMIAModel 
{

	public DefaultMiaModel(RefMetaModel metamodel) {
		super(metamodel);
		
	}

	@Override
	protected void setObjectFactory(MIAObjectFactory factory) {
		super.setObjectFactory(factory);
	}
	
			
	
}
