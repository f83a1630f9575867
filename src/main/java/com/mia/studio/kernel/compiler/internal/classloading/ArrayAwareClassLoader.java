package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * Array-aware class loader abstraction.
 * <p>
 * This extends the basic {@link ClassLoader} to deal with arrays in class names.
 */
public abstract class ArrayAwareClassLoader extends ClassLoader{

    /**
     * No-arg constructor.
     */
    protected ArrayAwareClassLoader(){}


    /**
     * Creates a new class loader that delegates to the given parent.
     *
     * @param parent The parent class loader.
     */
    protected ArrayAwareClassLoader(ClassLoader parent){
        super(parent);
        }


    /**
     * @see ClassLoader#findClass(String)
     */
    @Override
    public final Class<?> findClass(String name) throws ClassNotFoundException{

        /*
        * Deal with array types here
        */
        String className = name;
        // Only "[]" after at least one character marks an array; a JVM descriptor such as
        // "[Ljava.lang.String;" passes through unchanged.
        int arrayDelimIndex = className.indexOf("[]");
        if(arrayDelimIndex > 0){
            className = className.substring(0, arrayDelimIndex);
            }
        Class<?> type = internalFindClass(className);
        if(arrayDelimIndex > 0 && type != null){
            // Counts array levels: "Foo[][]" leaves "[][]", which splits on "][" into two parts,
            // so two array levels are wrapped around Foo.
            int dimensions = name.substring(arrayDelimIndex).split("\\]\\[").length;
            for(int i = 0; i < dimensions; i++){
                type = ClassLoaderUtils.createArrayClass(type);
                }
            }
        // A null from internalFindClass becomes ClassNotFoundException carrying the original name,
        // brackets included.
        if(type == null){
            throw new ClassNotFoundException(name);
            }
        
        return type;
        }


    /**
     * Finds the class with the specified binary name.
     *
     * @param name The binary name of the class.
     * @return The resulting <tt>Class</tt> object.
     * @throws ClassNotFoundException If the class could not be found.
     */
    protected abstract Class<?> internalFindClass(String name) throws ClassNotFoundException;

    
    }
