package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * Filters classes for the delegation of class loading.
 */
public interface ClassFilter{

    /**
     * Determines whether the given class name matches.
     *
     * @param name The class name being filtered, never {@code null}.
     * @return {@code true} if the name matches, {@code false} otherwise.
     */
    boolean accept(String name);
    }
