package com.mia.studio.kernel.compiler;

/**
 * Defines a contract for adapting a {@link ClassLoader class loader}.
 */
public interface IClassLoaderAdapter {

    /**
     * Add necessary informations to the specified {@link ClassLoader classLoader}.
     * 
     * @param classLoader
     *            to adapt.
     * @return A new classLoader or an adapted version of given classLoader.
     */
    ClassLoader adaptClassLoader(ClassLoader classLoader);
}
