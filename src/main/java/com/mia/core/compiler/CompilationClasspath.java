package com.mia.core.compiler;

import java.io.File;

/**
 * Files shared by every compiled action. checkClassPath relies on contains to avoid adding a file
 * twice.
 */
public interface CompilationClasspath {

	/**
	 * add file to the classpath.
	 * @param file
	 */
	void add(File file);

	/**
	 * add files to the classpath.
	 * @param files
	 */
	void addAll(File[] files);
	
	/**
	 * @param file
	 * @return true if the file is contained by the classpath.
	 */
	boolean contains(File file);
	/**
	 * Empty the classpath 
	 */
	void clear();
	
	/**
	 * Remove the file from the classpath. 
	 * @param file
	 */
	void remove(File file);
	
	File[] getFiles();
	
}
