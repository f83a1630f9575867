/*
 * Base for connector factories. It adds to AbstractFactory a metamodel factory, a connector class
 * name, a factory kind, a list of supported file extensions and a default flag. Activation state
 * is not stored here: activate, close and isActivated forward to the configuration held by
 * AbstractFactory. Kind and class name start null and are set through setters, and extensions
 * build up through addFileExtension.
 */
package com.mia.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Deprecated
public abstract class AbstractConnectorFactory extends AbstractFactory implements ConnectorFactory
{
	private MetaModelFactory metaModelFactory;
	private String connectorClassName;
	private FactoryKind factoryKind;
	/**
	 * Null until the first addFileExtension call.
	 */
	private List<FileExtension> fileExtensions;
	private boolean defaultFlag;

	protected AbstractConnectorFactory(MetaModelFactory metaModelFactory, ActivableFactoryConfiguration conf,
		FactoryID id, String name, boolean isDefault)
	{
		super(conf, id, name);
		this.metaModelFactory = metaModelFactory;
		defaultFlag = isDefault;
	}

	public MetaModelFactory getMetaModelFactory()
	{
		return metaModelFactory;
	}

	public String getConnectorClassName()
	{
		return connectorClassName;
	}
	
	
	public void setConnectorClassName(String connectorClassName)
	{
		this.connectorClassName = connectorClassName;
	}

	public FactoryKind getFactoryKind()
	{
		return factoryKind;
	}

	public void setFactoryKind(FactoryKind factoryKind)
	{
		this.factoryKind = factoryKind;
	}

	/**
	 * Reads the state of this factory's configuration, on which activate and close act.
	 */
	public boolean isActivated()
	{
		return configuration.isActivated();
	}

	/**
	 * @see ConnectorFactory#activate()
	 */
	public void activate()
	{
		configuration.activate();
	}

	public void close()
	{
		configuration.close();
	}
	
	/**
	 * @see ConnectorFactory#getFileExtensions()
	 */
	public List<FileExtension> getFileExtensions()
	{
		// Callers never get null: with no extensions added, the shared immutable empty list is
		// returned.
		if (fileExtensions != null)
		{
			return fileExtensions;
		}
		return Collections.emptyList();
	}

	/**
	 * @see ConnectorFactory#getDefaultFileExtension()
	 */
	public FileExtension getDefaultFileExtension()
	{
		// The first extension flagged default wins. For example, with xmi (not default), mia
		// (default) and x (default), mia is returned; if none is flagged, null is returned.
		Iterator it = getFileExtensions().iterator();
		while (it.hasNext())
		{
			FileExtension ext = (FileExtension) it.next();
			if (ext.isDefault())
			{
				return ext;
			}
		}
		return null;
	}

	public FileExtension addFileExtension(String extension, String alternativeName, boolean isDefault)
	{
		FileExtension ext = new DefaultFileExtension(extension, alternativeName, isDefault);
		// The list is created on the first add; duplicates and several defaults are accepted
		// without checks.
		if (fileExtensions == null)
		{
			fileExtensions = new ArrayList<FileExtension>();
		}
		fileExtensions.add(ext);
		return ext;
	}

	/**
	 * @see ConnectorFactory#isDefault()
	 */
	public boolean isDefault()
	{
		return defaultFlag;
	}

	public void setIsDefault(boolean isDefault)
	{
		defaultFlag = isDefault;
	}
	
	public boolean isImplicitConnector()
	{
		// Compares by identity with the IMPLICIT constant, so a kind that was never set gives
		// false.
		if (factoryKind == FactoryKind.IMPLICIT)
		{
			return true;
		}
		return false;
	}

}
