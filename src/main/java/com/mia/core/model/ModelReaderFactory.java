/*
 * Connector factory that creates a reader for a given reader context, failing with
 * InstantiationException.
 */
package com.mia.core.model;

import com.mia.openapi.io.model.IModelReader;
import com.mia.openapi.io.model.ModelReaderContext;

@Deprecated
public interface ModelReaderFactory extends ConnectorFactory {
	IModelReader createReader(ModelReaderContext context)
			throws InstantiationException;
}
