/*
 * Common identity of factories: an id, a name and string properties, comparable with other
 * factories.
 */
package com.mia.core.model;

@Deprecated
public interface Factory extends Comparable
{
	FactoryID getID();

	String getName();

	String getProperty(String key);

	void setProperty(String key, String value);
}
