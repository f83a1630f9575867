package com.mia.core.compiler;

/**
 * Thrown if compiler detects an error during compilation.
 * 
 */
public class CompileException extends Exception {

	/**
	 * Carries only a message, never a cause.
	 */
	public CompileException(String message) {
		super(message);
	}

}
