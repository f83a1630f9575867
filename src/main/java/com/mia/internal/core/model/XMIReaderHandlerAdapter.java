/*
 * Routes reader callbacks to a model reader context. Messages go to its log as warnings, abort
 * status is read from it, and each resolved URI is recorded as a File in a lazily created list.
 */
package com.mia.internal.core.model;

import com.mia.openapi.io.model.Log;
import com.mia.openapi.io.model.ModelReaderContext;
import com.mia.openapi.io.xmi.DefaultReaderHandler;
import com.mia.openapi.io.xmi.URI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

@Deprecated
class XMIReaderHandlerAdapter extends DefaultReaderHandler {

    private ModelReaderContext context;
    private Collection readFiles;

    public XMIReaderHandlerAdapter(ModelReaderContext context, URI baseURI) {
        super(baseURI);
        this.context = context;
    }

    protected ModelReaderContext getContext() {
        return context;
    }

    protected void outputMessage(String message) {
        getContext().getLog().write(Log.Level.WARNING, message);
    }

    public boolean isAborted() {
        return getContext().isAborted();
    }

    /**
     * Returns the live list, so callers see files added after the call.
     */
    public Collection getReadFiles() {
        if (readFiles == null) {
            readFiles = new ArrayList();
        }
        return readFiles;
    }

    public void resolvedURI(URI uri) {
        // Example: a resolved URI whose system ID is "/m/a.xmi" adds File("/m/a.xmi").
        getReadFiles().add(new File(uri.getSystemID()));
    }
}
