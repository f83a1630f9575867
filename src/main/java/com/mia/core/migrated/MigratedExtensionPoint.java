/*
 * Base connector that owns a metamodel definition and the metamodel derived from it.
 * createResource returns a DefaultResourceForMigration bound to this connector, and that resource
 * later calls getMetaModel, getMetamodelDefinition, createReader and createWriter while loading
 * and saving. The reader and writer factory objects a connector supplies are taken either as ready
 * readers or writers or as XMI factories, which are wrapped in adapters.
 */
package com.mia.core.migrated;

import com.mia.internal.core.metamodel.DefinitionMetaModelFactory;
import com.mia.internal.core.model.XMIReaderAdapter;
import com.mia.internal.core.model.XMIWriterAdapter;
import com.mia.internal.openapi.migratedreflect.DefaultMigratedRefMetaModel;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.io.MigratedConnector;
import com.mia.openapi.io.model.ModelReader;
import com.mia.openapi.io.model.ModelWriter;
import com.mia.openapi.io.xmi.XMIReaderFactory;
import com.mia.openapi.io.xmi.XMIWriterFactory;
import com.mia.openapi.reflect.RefMetaModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public abstract class MigratedExtensionPoint implements MigratedConnector
{
    /**
     * Cache for the metamodel, built lazily from metamodelDefinition or set directly.
     */
    private RefMetaModel metaModel = null;
	private MetamodelDefinition metamodelDefinition;


	public RefMetaModel getMetaModel()
	{
		// The metamodel is built once, on the first call after a definition is present, and null
		// is returned while there is none. setMetamodelDefinition leaves an already cached
		// metamodel in place.
		if (this.metaModel == null && metamodelDefinition != null)
		{
			this.metaModel = new DefaultMigratedRefMetaModel(this.metamodelDefinition);			
		}
		
		return this.metaModel;
	}

	public void setMetaModel(RefMetaModel metaModel)
	{
		this.metaModel = metaModel;
		// Takes the definition from the given metamodel so the two fields agree; a null argument
		// throws NullPointerException.
		this.metamodelDefinition = metaModel.getMetamodelDefinition();
	}
	
    public MetamodelDefinition getMetamodelDefinition()
    {
    	return metamodelDefinition;
    }
    
    public void setMetamodelDefinition(MetamodelDefinition metamodelDefinition)
    {
    	this.metamodelDefinition = metamodelDefinition;
    }    
    	

	public Resource createResource(URI uri)
	{
		// A resource can only be created once a definition is known; otherwise an
		// InstantiationError is thrown.
		if (getMetamodelDefinition() != null)
		{
			return new DefaultResourceForMigration(uri, this);
		}
		else
		{
			throw new InstantiationError("No available Mia-studio metamodel definition. This factory requires Mia-Studio installed and initialized.");
		}
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException  { }
	

	public ModelReader createReader(Object factory) throws InstantiationException
	{
		ModelReader reader = null;

		// A factory that is already a reader is used as is, and an XMIReaderFactory is wrapped. A
		// null factory fails both tests and throws NullPointerException at getClass in the else
		// branch.
		if (factory instanceof ModelReader)
		{
			reader = (ModelReader) factory;
		}
		else if (factory instanceof XMIReaderFactory)
		{
			reader = new XMIReaderAdapter((XMIReaderFactory) factory);
		}
		else
		{
			throw new InstantiationException(factory.getClass().getSimpleName() + " is not a subclass of " + ModelReader.class.getName());
		}

		return reader;
	}

	public ModelWriter createWriter(Object factory) throws InstantiationException
	{
		ModelWriter writer = null;

		if (factory instanceof ModelWriter)
		{
			writer = (ModelWriter) factory;
		}
		else if (factory instanceof XMIWriterFactory)
		{
			// The XMI adapter needs a metamodel factory built from the current metamodel's
			// definition, so getMetaModel must not be null here.
			writer = new XMIWriterAdapter(new DefinitionMetaModelFactory(getMetaModel().getMetamodelDefinition()), (XMIWriterFactory) factory);
		}
		else
		{
			throw new InstantiationException(factory.getClass().getSimpleName() + " is not a subclass of " + ModelWriter.class.getName());
		}

		return writer;
	}

}
