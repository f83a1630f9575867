/*
 * Holds a class name and resolves it through an IClassProvider and import set on every get call,
 * rather than holding a Class. isInstance and isAssignableFrom fall back to comparing names: a
 * type matches if it or any of its supertypes has the same fully qualified name as the resolved
 * class, so classes from different loaders can still match. Classes found to match by name are
 * cached in resolvedClasses, letting later checks skip the supertype walk.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.common.util.Strings;
import com.mia.studio.kernel.compiler.ImportSet;

import java.text.MessageFormat;
import java.util.List;
import java.util.Stack;

import org.eclipse.emf.common.util.UniqueEList;

/**
 * <code>Class</code> reference.
 */
public class ProvidedClassReference implements IClassReference {

    /**
     * Class to be provided.
     */
    private final String name;
    /**
     * Class provider.
     */
    private final IClassProvider provider;
    /**
     * Current importset.
     */
    private final ImportSet importSet;

    /**
     * Known resolved classes.
     */
    private final List<Class<?>> resolvedClasses;

    /**
     * Creates a new class reference.
     * 
     * @param name
     *            class name
     * @param provider
     *            provider
     * @param importSet
     *            importSet
     */
    public ProvidedClassReference(final String name, final IClassProvider provider, final ImportSet importSet) {
        this.name = name;
        this.provider = provider;
        this.importSet = importSet;

        // UniqueEList ignores duplicate adds, so a class matched repeatedly keeps a single cache
        // entry.
        this.resolvedClasses = new UniqueEList<Class<?>>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> get() {
        if (Strings.isEmpty(this.name) || this.provider == null) {
            throw new IllegalStateException(this.name);
        }
        Class<?> clazz = null;
        // Lookups lock the provider, so references sharing one provider resolve one at a time;
        // both a thrown ClassNotFoundException and a null result surface as IllegalStateException.
        synchronized (this.provider) {
            try {
                clazz = this.provider.findClass(this.name, this.importSet);
            } catch (final ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (clazz == null) {
                throw new IllegalStateException(MessageFormat.format("Class not available : {0}", this.name));
            }
        }
        return clazz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInstance(final Object value) {
        final Class<?> clazz = get();
        // First, try normal resolution...
        if (clazz.isInstance(value)) {
            return true;
        }

        // Then, try object class-name...
        return isKnownInstance(value, clazz);
    }

    private boolean isKnownInstance(final Object value, final Class<?> clazz) {
        boolean result = false;
        // A null value is never a known instance; the cache is checked first so the walk runs only
        // for classes not yet matched.
        if (value != null && (this.resolvedClasses.contains(value.getClass()) || matchesSupertypeName(value.getClass(), clazz.getName()))) {
            result = true;
        }
        return result;
    }

    private boolean matchesSupertypeName(final Class<?> clazz, final String className) {
        boolean matchesSupertypeName = false;
        // Types still to visit; the walk is depth-first over the interfaces and superclasses of
        // clazz, looking for one named className.
        final Stack<Class<?>> remaining = new Stack<Class<?>>();
        remaining.add(clazz);
        while (!matchesSupertypeName && !remaining.isEmpty()) {
            final Class<?> superClazz = remaining.pop();
            matchesSupertypeName = superClazz.getName().equals(className);
            if (matchesSupertypeName) {
                // The walked class is recorded in resolvedClasses so later checks can skip the walk.
                this.resolvedClasses.add(clazz);
                break;
            }
            for (final Class<?> clazzInt : superClazz.getInterfaces()) {
                if (clazzInt != null) {
                    remaining.add(clazzInt);
                }
            }
            final Class<?> superSuperClazz = superClazz.getSuperclass();
            // Object itself is never pushed, so a className of java.lang.Object matches only when
            // the walked class is Object; interfaces have a null superclass and end their branch
            // here.
            if (superSuperClazz != null && !Object.class.equals(superSuperClazz)) {
                remaining.add(superSuperClazz);
            }
        }
        return matchesSupertypeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAssignableFrom(final IClassReference aClass) {
        final Class<?> clazz = aClass.get();
        final boolean result;
        // Unlike isInstance there is no real Class.isAssignableFrom check; the match is purely by
        // cache or name, and get here resolves this reference through the provider only on a cache
        // miss.
        if (this.resolvedClasses.contains(clazz) || matchesSupertypeName(clazz, get().getName())) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
