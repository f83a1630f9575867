/*
 * Writes model objects to an XMI file using a writer for the version chosen through setProperty.
 * The metamodel's name, and its version if non-empty, go into the header, and every stored
 * property is applied after them. The log records the file as being processed, then as processed,
 * or as unprocessed with the failure message.
 */
package com.mia.internal.core.model;

import com.mia.core.model.MetaModelFactory;
import com.mia.core.util.Iterators;
import com.mia.openapi.io.model.ConnectorException;
import com.mia.openapi.io.model.ModelWriter;
import com.mia.openapi.io.xmi.URI;
import com.mia.openapi.io.xmi.XMIException;
import com.mia.openapi.io.xmi.XMIVersion;
import com.mia.openapi.io.xmi.XMIWriter;
import com.mia.openapi.io.xmi.XMIWriterFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

@Deprecated
public class XMIWriterAdapter extends ModelWriter {

    private MetaModelFactory metaModelFactory;
    private XMIWriterFactory writerFactory;
    private Properties properties;
    /**
     * Set only when the header xmiVersion property is given; writeModel refuses to run while it is
     * null.
     */
    private XMIVersion xmiVersion;

    public XMIWriterAdapter(MetaModelFactory modelFactory, XMIWriterFactory writerFactory) {
        super();

        this.metaModelFactory = modelFactory;
        this.writerFactory = writerFactory;
    }

    private Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    //$JL-EXC$
    @Override
    public void writeModel(File file, Collection objects) throws ConnectorException {
        // Checked before any logging, so a missing version is not reported to the log as an
        // unprocessed file.
        if (getXMIVersion() == null) {
            throw new ConnectorException("Unspecified XMI version");
        }

        try {
            getContext().getLog().processingFile(file);
            URI fileURI = URI.create(file);
            XMIWriter writer = writerFactory.newWriter(getXMIVersion());
            writer.setProperty("xmi.header.metamodelName", metaModelFactory.getName());
            // An empty version string leaves the header version property unset.
            if (metaModelFactory.getVersion().length() > 0) {
                writer.setProperty("xmi.header.metamodelVersion", metaModelFactory.getVersion());
            }
            Iterator i = Iterators.asIterator(getProperties().propertyNames());
            while (i.hasNext()) {
                String propertyName = (String) i.next();
                writer.setProperty(propertyName, getProperties().getProperty(propertyName));
            }
            // The handler is set after the properties and routes warnings and abort checks to the
            // writer context.
            writer.setHandler(new XMIWriterHandlerAdapter(getContext()));
            writer.write(fileURI, objects);
            getContext().getLog().processedFile(file);
        } catch (XMIException e) {
            // Each failure is logged against the file before being rethrown: XMI errors by their
            // message and I/O errors by their string form.
            getContext().getLog().unprocessedFile(file, e.getMessage());
            throw new ConnectorException(e.getMessage());
        } catch (IOException e) {
         getContext().getLog().unprocessedFile(file, e.toString());
         throw new ConnectorException(e.toString());
        }
    }

    public void setProperty(String name, String value) {
        if (name.equals("xmi.header.xmiVersion")) {
            // The version is also parsed from this property, with a null value parsed as the empty
            // string.
            setXMIVersion(XMIVersion.getVersion(value != null ? value : ""));
        }
        // As in the reader, null becomes "" because Properties rejects null values; the xmiVersion
        // entry itself is also passed on to the writer.
        if (value != null) {
            getProperties().setProperty(name, value);
        } else {
            getProperties().setProperty(name, "");
        }
    }

    protected XMIVersion getXMIVersion() {
        return xmiVersion;
    }

    protected void setXMIVersion(XMIVersion xmiVersion) {
        this.xmiVersion = xmiVersion;
    }
}
