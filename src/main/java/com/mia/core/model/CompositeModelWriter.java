/*
 * Writer that receives a context and then writes a whole model to a new file, reporting failures
 * as ConnectorException.
 */
package com.mia.core.model;

import com.mia.openapi.IMIAModel;
import com.mia.openapi.io.model.ConnectorException;
import com.mia.openapi.io.model.IModelWriter;
import com.mia.openapi.io.model.ModelWriterContext;

import java.io.File;

@Deprecated
public interface CompositeModelWriter extends IModelWriter
{
	void setContext(ModelWriterContext context);

	void writeModel(File newFile, IMIAModel model) throws ConnectorException;
}
