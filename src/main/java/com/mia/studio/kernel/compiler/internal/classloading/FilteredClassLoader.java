package com.mia.studio.kernel.compiler.internal.classloading;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * {@link ClassLoader} to perform {@link Class} loading/delegation according to the request.
 */
public class FilteredClassLoader extends ArrayAwareClassLoader {

    /**
     * Active filter.
     */
    private final ClassFilter filter;
    /**
     * Class loader to use for delegation.
     */
    private final ClassLoader delegate;

    /**
     * Creates a new {@link FilteredClassLoader}.
     * 
     * @param delegate
     *            delegate loader
     * @param filter
     *            filter
     */
    public FilteredClassLoader(final ClassLoader delegate, final ClassFilter filter) {
        this.filter = filter;
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?> internalFindClass(final String name) throws ClassNotFoundException {
        Class<?> clazz = null;
        // A null filter accepts every name. A rejected name raises ClassNotFoundException without
        // consulting the delegate.
        if (this.filter == null || this.filter.accept(name)) {
            clazz = this.delegate.loadClass(name);
        }

        if (clazz == null) {
            throw new ClassNotFoundException(name);
        }
        return clazz;
    }

    @Override
    protected URL findResource(final String name) {
        // Resources pass straight to the delegate; the filter applies only to class names.
        return this.delegate.getResource(name);
    }

    @Override
    protected Enumeration<URL> findResources(final String name) throws IOException {
        return this.delegate.getResources(name);
    }

}
