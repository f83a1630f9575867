package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.studio.kernel.compiler.ImportSet;

/**
 * Instances of this interface allows to find types.
 */
public interface IClassProvider {

    /**
     * Retrieves the {@link Class} loaded by the supplied name and import set.
     * 
     * @param name
     *            type reference
     * @param importSet
     *            import of types
     * @return type matching the request or <code>null</code> if it could no be retrieved
     * @throws ClassNotFoundException
     *             if class could not be found
     */
    Class<?> findClass(String name, ImportSet importSet) throws ClassNotFoundException;

}
