package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * A class loader that delegates class lookup to subclasses.
 * This class loader handles correctly array classes.
 */
public abstract class AbstractClassLoader extends ClassLoader {

  /**
   * Default constructor.
   */
  protected AbstractClassLoader() {}

  /**
   * Constructor.
   *
   * @param parent
   *          The parent class loader.
   */
  protected AbstractClassLoader(ClassLoader parent) {
    super(parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Class<?> findClass(String name) throws ClassNotFoundException {
    // The name is either a plain binary name such as com.example.Type or the source form
    // com.example.Type[][] as produced by ClassLoaderUtils.getTypeName.
    String className = name;

    // name can be:
    // array class : com.example.Type[][]
    // or
    // class : com.example.Type
    int bracket = name.indexOf("[]");

    // name is an array class : extract the component class name
    if (bracket > 0) {
      // Only a bracket after at least one character counts, so a name starting with "[]" or a JVM
      // descriptor such as "[Lcom.example.Type;" is passed on unchanged.
      className = name.substring(0, bracket);
    }

    // try to find the component class
    Class<?> clazz = internalFindClass(className);

    // if name is an array class and the component class has been found,
    // create all array classes necessary
    if (bracket > 0 && clazz != null) {
      // get all array dimensions
      String[] elements = name.substring(bracket).split("\\]\\[");

      // create all array classes
      for (int i = 0; i < elements.length; i++) {
        // The suffix "[][]" splits on "][" into two pieces, "[" and "]", so the component class is
        // wrapped twice; "[]" gives one piece and one wrap.
        clazz = ClassLoaderUtils.createArrayClass(clazz);
      }
    }

    // A subclass may return null instead of throwing; both cases end as ClassNotFoundException
    // carrying the full requested name, brackets included.
    if (clazz == null) {
      throw new ClassNotFoundException(name);
    }

    return clazz;
  }

  /**
   * Receives only component names, never the "[]" suffix; may return null when the class is
   * unknown.
   */
  protected abstract Class<?> internalFindClass(String name)
    throws ClassNotFoundException;

}
