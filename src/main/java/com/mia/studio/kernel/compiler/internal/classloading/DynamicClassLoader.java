/*
 * Class loader whose class and resource lookups fan out over an ordered, growable list of child
 * loaders, asking each in turn and keeping the first hit. Construction drops null and duplicate
 * loaders, and addClassLoader keeps the same rule, appending at the end so earlier loaders always
 * win. Class lookups arrive through the internalFindClass hook of ArrayAwareClassLoader, and
 * resources follow the same child order.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dynamic {@link ClassLoader}, allowing to register sub classloaders during its life.
 */
public class DynamicClassLoader extends ArrayAwareClassLoader {

    /**
     * List of Class Loaders
     */
    private final List<ClassLoader> classLoaders;

    /**
     * Creates a new {@link DynamicClassLoader}.
     * 
     * @param parent
     *            parent loader
     * @param auxCLs
     *            aux class loaders
     */
    public DynamicClassLoader(final ClassLoader parent, final Iterable<ClassLoader> auxCLs) {
        super(parent);
        final List<ClassLoader> tmpCLs = new ArrayList<ClassLoader>();
        for (final ClassLoader cl : auxCLs) {
            if (cl != null && !tmpCLs.contains(cl)) {
                tmpCLs.add(cl);
            }
        }
        // Copy-on-write means the loops in internalFindClass and the resource methods walk a
        // snapshot, so a loader added from another thread mid-lookup causes no
        // ConcurrentModificationException and is only seen by later lookups.
        this.classLoaders = new CopyOnWriteArrayList<ClassLoader>(tmpCLs);
    }

    /**
     * Creates a new {@link DynamicClassLoader}.
     * 
     * @param parent
     *            parent loader
     */
    public DynamicClassLoader(final ClassLoader parent) {
        this(parent, Collections.<ClassLoader> emptyList());
    }

    /**
     * Creates a new {@link DynamicClassLoader}.
     */
    public DynamicClassLoader() {
        this(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> internalFindClass(final String name) throws ClassNotFoundException {
        Class<?> clazz = null;
        // Loaders are tried in insertion order; a ClassNotFoundException from one moves on to the
        // next, while any other error, such as a LinkageError, propagates out immediately.
        for (final ClassLoader aux : this.classLoaders) {
            try {
                clazz = aux.loadClass(name);
                break;
            } catch (final ClassNotFoundException e) {
                // Continue until last
            }
        }
        // With an empty list the loop never runs, so clazz stays null and the lookup fails with
        // the bare class name.
        if (clazz == null) {
            throw new ClassNotFoundException(name);
        }
        return clazz;
    }

    @Override
    protected URL findResource(final String name) {
        URL url = null;
        for (final ClassLoader cl : this.classLoaders) {
            url = cl.getResource(name);
            if (url != null) {
                break;
            }
        }
        return url;
    }

    @Override
    protected Enumeration<URL> findResources(final String name) throws IOException {
        final List<URL> urls = new LinkedList<URL>();
        // Only the first URL from each child's getResource is collected, not every match from its
        // getResources; for example, two children each holding the name yield exactly two URLs
        // even if one child has several copies.
        for (final ClassLoader cl : this.classLoaders) {
            final URL u = cl.getResource(name);
            if (u != null) {
                urls.add(u);
            }
        }

        final Iterator<URL> urlsIt = urls.iterator();
        return new Enumeration<URL>() {
            public boolean hasMoreElements() {
                return urlsIt.hasNext();
            }

            public URL nextElement() {
                return urlsIt.next();
            }
        };
    }

    /**
     * @return the classLoaders
     */
    public final List<ClassLoader> getClassLoaders() {
        // The returned view is read-only; new loaders must go through addClassLoader so the null
        // and duplicate rules still hold.
        return Collections.unmodifiableList(this.classLoaders);
    }

    /**
     * Adds an auxiliary class loader.
     * 
     * @param cl
     *            classloader
     * @return ourselves
     */
    public final ClassLoader addClassLoader(final ClassLoader cl) {
        if (cl != null) {
            if (!this.classLoaders.contains(cl)) {
                this.classLoaders.add(cl);
            }
        }
        return this;
    }

}
