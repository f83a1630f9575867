package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * <code>Class</code> reference.
 */
public interface IClassReference {

    /**
     * Retrieve the <code>Class</code>.
     * 
     * @return Class
     */
    Class<?> get();

    /**
     * Checks whether the supplied object is an instance of the referenced class.
     * 
     * @param o
     *            candidate
     * @return boolean
     */
    boolean isInstance(Object o);

    /**
     * Compare two classes according to <code>instanceof</code> semantics.
     * 
     * @param aClass
     *            candidate
     * @return boolean
     */
    boolean isAssignableFrom(IClassReference aClass);
}
