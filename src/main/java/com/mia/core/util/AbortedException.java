/*
 * Unchecked abort signal whose message defaults to "aborted"; toString returns only the message,
 * without the class name.
 */
package com.mia.core.util;

public class AbortedException extends RuntimeException {
	
	/**
	 * This field is the serial version ID.
	 */
	private static final long serialVersionUID = -7642638027010267486L;
	
	public AbortedException() {
		super("aborted");
	}
	
	public AbortedException(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		return this.getMessage();
	}
}
