/*
 * Reader for composite models: it reads a file into a given composite model, and a separate step
 * acts on that model's internal models.
 */
package com.mia.core.model;

import com.mia.openapi.MIACompositeModel;
import com.mia.openapi.io.model.ConnectorException;
import com.mia.openapi.io.model.IModelReader;

import java.io.File;

@Deprecated
public interface CompositeModelReader extends IModelReader
{

	Object readModel(File inputFile, MIACompositeModel targetModel) throws ConnectorException;
	
	void weaveInternalModels(MIACompositeModel model) throws ConnectorException;
}
