/*
 * Connector factory that creates a writer for a given writer context, failing with
 * InstantiationException.
 */
package com.mia.core.model;

import com.mia.openapi.io.model.IModelWriter;
import com.mia.openapi.io.model.ModelWriterContext;

@Deprecated
public interface ModelWriterFactory extends ConnectorFactory {
	IModelWriter createWriter(ModelWriterContext context)
			throws InstantiationException;
}
