/*
 * STAND-IN: the client of the licence server, which cannot be had here. Only the members that
 * this code uses. It always refuses: every connection is refused, no feature is available.
 */
package com.mia.itmf.lm.core;

/**
 * The access policy of a connection.
 */
public interface IAccessPolicy {
    /** The policy of a connection that grants nothing more. */
    IAccessPolicy DEFAULT_POLICY = new IAccessPolicy() {
    };
}
