/*
 * Reads a model from an XMI file. It first reads the file's header to learn the XMI version, then
 * gets a reader for that version from the factory. It attaches a handler bound to the current
 * reader context, copies every stored property onto the reader and runs it. XMI and I/O failures
 * both surface as ConnectorException.
 */
package com.mia.internal.core.model;

import com.mia.core.util.Iterators;
import com.mia.openapi.MIAObjectFactory;
import com.mia.openapi.io.model.ConnectorException;
import com.mia.openapi.io.model.ModelReader;
import com.mia.openapi.io.model.ModelReaderContext;
import com.mia.openapi.io.xmi.URI;
import com.mia.openapi.io.xmi.XMIException;
import com.mia.openapi.io.xmi.XMIHeader;
import com.mia.openapi.io.xmi.XMIHeaderFactory;
import com.mia.openapi.io.xmi.XMIReader;
import com.mia.openapi.io.xmi.XMIReaderFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

@Deprecated
public class XMIReaderAdapter extends ModelReader {

    private static final String PATH_MAP_FILE_NAME = "import_xmi_pathmap.ini";
    private XMIReaderFactory readerFactory;
    /**
     * Created lazily; values set through setProperty are kept for every later readModel call.
     */
    private Properties properties;

    public XMIReaderAdapter(XMIReaderFactory readerFactory) {
        super();
        this.readerFactory = readerFactory;
    }

    private Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    /**
     * Subclasses can override this to supply a different handler; it is called once per readModel.
     */
    protected XMIReaderHandlerAdapter createReaderHandler(ModelReaderContext context, URI fileURI) {
        return new XMIReaderHandlerAdapter(context, fileURI);
    }

    //$JL-EXC$
    @Override
    public Collection readModel(File file, MIAObjectFactory factory) throws ConnectorException {
        try {
            URI fileURI = URI.create(file);
            XMIHeader header = XMIHeaderFactory.getInstance().readHeader(fileURI);
            XMIReader reader = readerFactory.newReader(header.getXMIVersion());
            // The handler must be set before read, because it ties warnings and abort checks to
            // this reader's context.
            reader.setHandler(createReaderHandler(getContext(), fileURI));
            Iterator i = Iterators.asIterator(getProperties().propertyNames());
            while (i.hasNext()) {
                String propertyName = (String) i.next();
                reader.setProperty(propertyName, getProperties().getProperty(propertyName));
            }
            return reader.read(fileURI, factory);
        } catch (XMIException e) {
            e.printStackTrace();
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new ConnectorException(e.getMessage());
        } catch (IOException e) {
            throw new ConnectorException(e.toString());
        }
    }

    public void setProperty(String name, String value) {
        // A null value is stored as an empty string, because Properties cannot hold null.
        if (value != null) {
            getProperties().setProperty(name, value);
        } else {
            getProperties().setProperty(name, "");
        }
    }


}
