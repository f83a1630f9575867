/*
 * Routes writer callbacks to a model writer context: abort status comes from the context, and
 * messages are logged as warnings.
 */
package com.mia.internal.core.model;

import com.mia.openapi.io.model.Log;
import com.mia.openapi.io.model.ModelWriterContext;
import com.mia.openapi.io.xmi.DefaultWriterHandler;

@Deprecated
class XMIWriterHandlerAdapter extends DefaultWriterHandler {

    /**
     * Must be non-null, since every callback goes through it.
     */
    private ModelWriterContext context;

    public XMIWriterHandlerAdapter(ModelWriterContext context) {
        super();
        this.context = context;
    }

    protected ModelWriterContext getContext() {
        return context;
    }
    public boolean isAborted() {
        return getContext().isAborted();
    }

    protected void outputMessage(String message) {
        getContext().getLog().write(Log.Level.WARNING, message);
    }

}
