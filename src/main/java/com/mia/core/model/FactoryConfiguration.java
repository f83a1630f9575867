/*
 * Gives a factory access to its own resources: a class loader, a stream or file for a path, an
 * iterator over streams for a name, and a base directory.
 */
package com.mia.core.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

@Deprecated
public interface FactoryConfiguration
{
	ClassLoader getConfigurationLoader();

	InputStream getResourceStream(String path) throws IOException;

	Iterator getResourceStreams(String name) throws IOException;

	File getResourceFile(String path) throws IOException;

	File getBaseDirectory();
}
