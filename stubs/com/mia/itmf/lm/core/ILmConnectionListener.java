/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

/**
 * Told of what happens to a connection.
 */
public interface ILmConnectionListener {
}
