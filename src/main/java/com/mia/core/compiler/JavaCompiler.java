/*
 * Compiles one Source, which carries names, file, contents, start line and classpath, into a
 * Result giving errors or compiled bytes; setBatchMode selects batch mode.
 */
package com.mia.core.compiler;

import java.io.File;

public interface JavaCompiler {
	
	public static interface Source {
		
		String getPublicName();
		
		String getJavaName();
		
		File getFile();
		
		String getContents();
		
		int getStartLine();
		
		String getClasspath();
		
	}
	
	public static interface Result {
		
		boolean hasErrors();
		
		String getErrorMessage();
		
		boolean hasCompiledCode();
		
		byte[] getCompiledCode();
		
	}
	/**
	 * @param status  
	 * 		<code>true</code> for batch compilation mode.
	 */
	void setBatchMode(boolean status);
	
	Result compile(Source source);

}
