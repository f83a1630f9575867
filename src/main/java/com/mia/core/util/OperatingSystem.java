package com.mia.core.util;

/**
 * The operating system this program runs on, read from the <code>os.name</code> system property.
 */
public final class OperatingSystem {
  private OperatingSystem() {
  }

  private static String getName() {
    return System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static boolean isWindows() {
    return getName().startsWith("Windows"); //$NON-NLS-1$
  }

  public static boolean isWindowsVista() {
    return getName().equals("Windows Vista"); //$NON-NLS-1$
  }
}
