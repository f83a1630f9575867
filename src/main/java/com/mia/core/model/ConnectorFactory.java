package com.mia.core.model;

import java.util.List;

/**
 * One connector of a metamodel factory, with its kind, file extensions, default flag and
 * lifecycle.
 */
@Deprecated
public interface ConnectorFactory extends Factory
{
	/**
	 * Returns the metamodel factory of this <code>ConnectorFactory</code>.
	 */
	MetaModelFactory getMetaModelFactory();

	/**
	 * Returns the kind of this connector factory.
	 */
	FactoryKind getFactoryKind();

	/**
	 * Returns the <code>List</code> of supported <code>FileExtension</code>.
	 * 
	 * @see FileExtension
	 */
	List getFileExtensions();

	/**
	 * Returns the default <code>FileExtension</code> supported by this connector factory.
	 */
	FileExtension getDefaultFileExtension();
	
	/**
	 * Redeclared from the base so that a connector exposes the configuration it was built from.
	 */
	FactoryConfiguration getConfiguration();

	/**
	 * Returns <code>true</code> if this <code>ConnectorFactory</code> is the default one among its brothers.
	 */
	boolean isDefault();

	/**
	 * Returns <code>true</code> if this <code>ConnectorFactory</code> is in activated state.
	 */
	boolean isActivated();

	/**
	 * Activates this <code>ConnectorFactory</code>.
	 */
	void activate();

	/**
	 * Closes this <code>ConnectorFactory</code>.
	 */
	void close();
	
	/**
	 * In the base implementation, true only when the factory kind is IMPLICIT.
	 */
	boolean isImplicitConnector();
}
