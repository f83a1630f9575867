/*
 * Resolves classes and resources through an OSGi bundle: the inherited findClass strips array
 * suffixes before calling internalFindClass here, and single and multiple resource lookups also go
 * straight to the bundle.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

/**
 * A bundle-delegating class loader.
 */
public class BundleClassLoader extends ArrayAwareClassLoader{

    /** The delegate bundle. */
    private final Bundle delegate;


    /**
     * Constructor.
     *
     * @param delegate The target bundle object.
     */
    public BundleClassLoader(Bundle delegate){
        // The implicit no-arg super constructor leaves the system class loader as parent, so the
        // standard loadClass tries that loader before findClass reaches the bundle.
        this.delegate = delegate;
        }


    @Override
    protected Class<?> internalFindClass(String name) throws ClassNotFoundException{
        return delegate.loadClass(name);
        }


    @Override
    protected URL findResource(String name){
        return delegate.getResource(name);
        }


    @Override
    protected Enumeration<URL> findResources(String name) throws IOException{
        return delegate.getResources(name);
        }
    }
