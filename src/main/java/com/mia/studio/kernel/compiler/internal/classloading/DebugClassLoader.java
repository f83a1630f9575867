package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A classloader that is able to log timings.
 */
public class DebugClassLoader extends ClassLoader {

  /** The delegate classloader. */
  private final ClassLoader fClassLoader;

  /** The debug classloader name. */
  private final String fName;

  /** The total time to load classes. */
  private long fTotal;

  /**
   * Default constructor.
   *
   * @param classLoader
   *          The delegate classloader.
   * @param name
   *          The debug classloader name.
   */
  public DebugClassLoader(ClassLoader classLoader, String name) {
    // No parent is passed to super, so loadClass asks the system class loader before reaching
    // findClass.
    fClassLoader = classLoader;
    fName = name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    Class<?> clazz = null;
    long time = System.currentTimeMillis();

    try {
      // Uses loadClass of the delegate, so the defining loader of the result is the delegate
      // chain, not this loader.
      clazz = fClassLoader.loadClass(name);

    } finally {
      // Runs even when loading fails, so fTotal includes failed attempts, though those are not
      // logged.
      time = System.currentTimeMillis() - time;
      fTotal += time;
    }

    // Logs the time for this class and the running total for this loader, both in milliseconds.
    DebugUtils.debug(MiaKernelPlugin.getDefault(),
      "[ClassLoader::{0}] Time to load {1} : {2} / {3} ms", fName, new Object[] {
          name, Long.valueOf(time), Long.valueOf(fTotal)
      });

    return clazz;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.ClassLoader#findResource(java.lang.String)
   */
  @Override
  protected URL findResource(String name) {
    // Resources are looked up through the delegate's full chain, parents included.
    return fClassLoader.getResource(name);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.ClassLoader#findResources(java.lang.String)
   */
  @Override
  protected Enumeration<URL> findResources(String name) throws IOException {
    return fClassLoader.getResources(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return fName;
  }
}
