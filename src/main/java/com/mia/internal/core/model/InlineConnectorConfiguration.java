/*
 * Wraps another configuration and forwards stream lookup, the loader and activation state to it.
 * File lookups instead resolve against a subdirectory of the delegate's base directory. Activating
 * or closing the wrapper therefore changes the delegate's state too.
 */
package com.mia.internal.core.model;

import com.mia.core.model.ActivableFactoryConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Adapter for a ConnectorConfiguration with a relative base directory
 */
@Deprecated
class InlineConnectorConfiguration implements ActivableFactoryConfiguration {

    private File subDirectory;
    private ActivableFactoryConfiguration delegate;


    public InlineConnectorConfiguration(ActivableFactoryConfiguration delegate, File subDirectory) {
        this.delegate = delegate;
        this.subDirectory = subDirectory;
    }

    public ClassLoader getConfigurationLoader() {
        return delegate.getConfigurationLoader();
    }

    public InputStream getResourceStream(String path) throws IOException {
        // Streams come from the delegate's own lookup, not from the subdirectory used by
        // getResourceFile.
        return delegate.getResourceStream(path);
    }

    public Iterator getResourceStreams(String path) throws IOException {
        return delegate.getResourceStreams(path);
    }

    public File getBaseDirectory() {
        // Example: a delegate base of "/conn" and a subdirectory of "x" give "/conn/x"; the value
        // is recomputed on every call, so a changed delegate base is picked up.
        return new File(delegate.getBaseDirectory(), subDirectory.getPath());
    }

    public File getResourceFile(String path) throws IOException {
        File f = new File(getBaseDirectory(), path);
        if (! f.exists()) {
            throw new FileNotFoundException("Unable to find " + path + " in " + getBaseDirectory());
        }
        return f;
    }

   public boolean isActivated() {
       return delegate.isActivated();
   }

   public void activate() {
       delegate.activate();
   }

   public void close() {
       delegate.close();
   }



}
