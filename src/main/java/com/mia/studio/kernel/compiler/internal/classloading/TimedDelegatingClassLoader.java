/*
 * Wraps another loader under a name, timing each class lookup it forwards and logging that time
 * with a running total. The implicit super constructor makes the system class loader the parent,
 * so findClass and the resource lookups run only once that parent has not found the name.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A class loader that delegates to another class loader, while tracking the
 * total time to load classes.
 */
public class TimedDelegatingClassLoader extends ClassLoader {

    private final ClassLoader delegate;
    private final String identity;
    private long totalLoadTime;


    public TimedDelegatingClassLoader(ClassLoader delegate, String identity) {
        this.delegate = delegate;
        this.identity = identity;
        }


    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Class<?> type = null;
        long start = System.currentTimeMillis();
        long duration;
        try {
            type = delegate.loadClass(name);
        } 
        finally {
            // Runs in finally so failed lookups also add to the total; when the delegate throws,
            // the debug line below is skipped.
            duration = System.currentTimeMillis() - start;
            totalLoadTime += duration;
        }
        // Loads taking 3 ms then 5 ms log "3 / 3" and then "5 / 8".
        DebugUtils.debug( MiaKernelPlugin.getDefault(), "[ClassLoader::{0}] Time to load {1} : {2} / {3} ms", identity, new Object[]{name, duration, totalLoadTime});
        
        return type;
        }


    @Override
    protected URL findResource(String name) {
        return delegate.getResource(name);
        }


    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        return delegate.getResources(name);
        }

    
    @Override
    public String toString() {
        return identity;
        }
    }
