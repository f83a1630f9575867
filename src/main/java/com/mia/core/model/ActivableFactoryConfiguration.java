/*
 * Factory configuration with an activate, check and close lifecycle.
 */
package com.mia.core.model;

@Deprecated
public interface ActivableFactoryConfiguration extends FactoryConfiguration {
	void activate();

	boolean isActivated();
	
	void close();
}
