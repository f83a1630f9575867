/*
 * EMF resource that loads and saves through a migrated connector rather than through the stream
 * EMF supplies. doLoad and doSave each close that stream, initialize the connector environment and
 * build a DefaultModelContext pointing at the declaring bundle's connectors folder. A connector
 * reader or writer then works on the file resolved from the resource URI. Loading fills a fresh
 * DefaultMiaModel, kept as the attached model, and copies its root objects into the contents;
 * saving writes the current contents. Failures inside that work reach the caller as IOException.
 */
package com.mia.core.migrated;

import com.mia.common.io.Files;
import com.mia.openapi.io.MigratedConnector;
import com.mia.openapi.io.model.ConnectorException;
import com.mia.openapi.io.model.ModelReader;
import com.mia.openapi.io.model.ModelWriter;
import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

public class DefaultResourceForMigration extends ResourceImpl implements Resource
{
	/**
	 * Set by doLoad to the model the reader filled; null until the first load.
	 */
	private DefaultMiaModel attachedMiaModel = null;

	private MigratedConnector extensionPoint = null;

	@Override
	public void save(Map<?, ?> options) throws IOException
	{
		getExtensionPoint().createModelWriter();

		// The inherited save opens an output stream from the URI and leads to doSave below.
		super.save(options);
	}

	public MigratedConnector getExtensionPoint()
	{
		return extensionPoint;
	}

	public void setExtensionPoint(MigratedConnector extensionPoint)
	{
		this.extensionPoint = extensionPoint;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doSave(OutputStream outputStream, Map<?, ?> options) throws IOException
	{
		// The stream is closed at once because the writer writes to the File resolved from the
		// URI, not to this stream.
		if (outputStream != null)
		{
			outputStream.close();
		}

		// getMetaModel builds the metamodel from the definition on first use, so this fails only
		// when neither was set. InstantiationError is an Error thrown before the try, so it is not
		// turned into an IOException.
		if (getExtensionPoint().getMetaModel() == null)
		{
			throw new InstantiationError("The metamodel definition is not available !");
		}

		getExtensionPoint().initializeMiaEnvironment();

		// editable model context
				DefaultModelContext context = new DefaultModelContext();

				// FileLocator.toFileURL turns the bundle entry into a local file URL. If the
				// bundle has no connectors entry, or the conversion fails, the context keeps a
				// null connector directory and the save continues.
				URL url = getExtensionPoint().getMetamodelDefinition().getDeclaringBundle().getEntry("/connectors");
				if (url != null)
				{
					try
					{
						url = FileLocator.toFileURL(url);
						context.setConnectorDirectory(new Path(url.getPath()).toFile());
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				// Every failure reaches the caller as an IOException, an unresolvable URI included,
				// so a model that was not written is never reported as saved.
				try
				{
					Object factory = getExtensionPoint().createModelWriter();
					// createWriter accepts a ready ModelWriter or an XMIWriterFactory, which it
					// wraps. Any other object gives an InstantiationException, rethrown below as
					// an IOException.
					ModelWriter w = getExtensionPoint().createWriter(factory);
					w.setContext(context);

					URI uri = getURI();
					File newFile = IFileUtils.resolveFile(uri.toString());
					if (newFile == null)
					{
						throw new IOException("No file matching " + uri);
					}

					// The resource's whole contents list is handed to the writer as the model to
					// write.
					w.writeModel(newFile, getContents());
				}
				catch (InstantiationException e)
				{
					throw new IOException(e);
				}
				catch (ConnectorException e)
				{
					throw new IOException(e);
				}
				catch (IOException e)
				{
					// IOExceptions are rethrown as they are, so the caller keeps the original
					// message, such as the missing-file one above.
					throw e;
				}
				catch (Exception e)
				{
					throw new IOException(e);
				}

	}

	/**
	 * MigratedExtensionPoint.createResource builds resources this way, passing itself as the
	 * connector.
	 */
	public DefaultResourceForMigration(URI uri, MigratedConnector extensionPoint)
	{
		super(uri);
		this.extensionPoint = extensionPoint;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException
	{
		// Closed unread, because the reader works on the File resolved from the URI.
		if (inputStream != null)
		{
			inputStream.close();
		}

		// This checks the definition directly; the metamodel handed to DefaultMiaModel below is
		// derived from it by getMetaModel.
		if (getExtensionPoint().getMetamodelDefinition() == null)
		{
			throw new InstantiationError("The metamodel definition is not available !");
		}

		getExtensionPoint().initializeMiaEnvironment();

		// Every failure in this block reaches the caller as an IOException, a missing file
		// included, so a model that was not read is never reported as loaded.
		try
		{
			// editable model context
			DefaultModelContext context = new DefaultModelContext();

			URL url = getExtensionPoint().getMetamodelDefinition().getDeclaringBundle().getEntry("/connectors");
			if (url != null)
			{
				try
				{
					url = FileLocator.toFileURL(url);
					context.setConnectorDirectory(new Path(url.getPath()).toFile());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			Object factory = getExtensionPoint().createModelReader();
			ModelReader reader = getExtensionPoint().createReader(factory);
			reader.setContext(context);

			// A new model is created for each load and attached before reading, which replaces the
			// model of any earlier load. The object factory is set after construction because
			// createObjectFactory takes the model as its argument.
			DefaultMiaModel model = new DefaultMiaModel(getExtensionPoint().getMetaModel());
			model.setObjectFactory(getExtensionPoint().createObjectFactory(model));

			setAttachedMiaModel(model);

			// Resolved with Files.resolveFile, whereas doSave uses IFileUtils.resolveFile.
			File newFile = Files.resolveFile(getURI().toString());
			if (newFile == null)
			{
				throw new IOException("No file found matching " + getURI());
			}

			for (Object rootObject : reader.readModel(newFile, model.getObjectFactory()))
			{
				// Only returned roots that are EMF objects become contents; any other object is
				// reported on standard output and dropped.
				if (rootObject instanceof InternalEObject)
				{
					getContents().add((EObject) rootObject);
				}
				else
				{
					System.out.println("The element cannot be displayed ...");
				}
			}
			
			// Instances with no container and no resource also become roots. Suppose the reader
			// returned A, and the model holds A, B (contained in A) and C (uncontained). A already
			// has a resource, B has a container, so only C is added.
			for (Object o : model.getAllInstances()) {
				if (o instanceof InternalEObject && ((InternalEObject)o).eContainer()==null && ((InternalEObject)o).eResource()==null) {
					getContents().add((EObject) o);
				}
			}
			
		}
		catch (InstantiationException e)
		{
			throw new IOException(e);
		}
		catch (ConnectorException e)
		{
			throw new IOException(e);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	public DefaultMiaModel getAttachedMiaModel()
	{
		return attachedMiaModel;
	}

	public void setAttachedMiaModel(DefaultMiaModel model)
	{
		attachedMiaModel = model;
	}

}
