/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

/**
 * A licence failure.
 */
public class LmException extends Exception {
    private static final long serialVersionUID = 1L;

    public LmException(String message) {
        super(message);
    }
}
