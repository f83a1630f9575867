package com.mia.core.model;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of a factory configuration: it loads from its files (jars or folders), after
 * its parent.
 */
public class ConfigurationLoader extends URLClassLoader {

	public ConfigurationLoader(File[] files, ClassLoader parent) {
		super(new URL[0], parent);
		for (int i = 0; i < files.length; i++) {
			addFile(files[i]);
		}
	}

	/**
	 * Adds a file to those this loader loads from.
	 */
	public void addFile(File file) {
		try {
			addURL(file.toURI().toURL());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(file.toString(), e);
		}
	}
}
