/*
 * Base factory holding a configuration, an id and a name, plus string properties created on first
 * use. Factories print and compare by name.
 */
package com.mia.core.model;

import java.util.Properties;

@Deprecated
public abstract class AbstractFactory implements Factory
{
	/**
	 * Protected so that subclasses such as AbstractConnectorFactory can forward their lifecycle
	 * calls to it.
	 */
	protected ActivableFactoryConfiguration configuration;
	private FactoryID id;
	private String name;
	private Properties properties;

	public AbstractFactory(ActivableFactoryConfiguration configuration, FactoryID id, String name)
	{
		this.configuration = configuration;
		this.id = id;
		this.name = name;
	}

	public ActivableFactoryConfiguration getConfiguration()
	{
		return configuration;
	}

	public FactoryID getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object o)
	{
		// Case-insensitive comparison of names via toString: for example, Alpha against beta is
		// negative. A null name throws NullPointerException.
		return toString().compareToIgnoreCase(o.toString());
	}

	protected Properties createProperties()
	{
		return new Properties();
	}
	
	protected Properties getProperties()
	{
		// Created on first access through createProperties, which subclasses may override to
		// supply defaults.
		if (properties == null)
		{
			properties = createProperties();
		}
		return properties;
	}

	public String getProperty(String key)
	{
		return getProperties().getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		// A null value is stored as an empty string because Properties, being a Hashtable, rejects
		// null values.
		getProperties().setProperty(key, value == null ? "" : value);

	}

	@Override
	public String toString()
	{
		return getName();
	}

}
