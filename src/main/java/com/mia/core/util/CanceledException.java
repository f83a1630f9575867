/*
 * A narrower abort: catching AbortedException also catches this.
 */
package com.mia.core.util;

public class CanceledException extends AbortedException {
	public CanceledException() {
		super();
	}

	public CanceledException(String message) {
		super(message);
	}
}
