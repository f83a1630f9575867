/*
 * Wraps an already loaded Class in the IClassReference contract and answers instance and
 * assignability checks directly through that Class.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * <code>Class</code> reference.
 */
public class DefaultClassReference implements IClassReference {

    /**
     * Value.
     */
    private final Class<?> clazz;

    /**
     * Creates a new class reference.
     * 
     * @param clazz
     *            value
     */
    public DefaultClassReference(final Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> get() {
        // A reference built with null fails here with IllegalStateException instead of handing
        // back null.
        if (this.clazz == null) {
            throw new IllegalStateException();
        }
        return this.clazz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInstance(final Object value) {
        return this.clazz.isInstance(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return this.clazz.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAssignableFrom(final IClassReference aClass) {
        // The other reference is asked for its Class through get, so a ProvidedClassReference
        // argument is resolved by its provider at this point.
        return this.clazz.isAssignableFrom(aClass.get());
    }
}
