package com.mia.core.lm;

import com.mia.itmf.lm.core.ILmFeature;

/**
 * The LmFeature identifies a feature to checkout.
 * 
 * @deprecated
 */
@Deprecated
public class LmFeature implements ILmFeature {
  /**
   * the default feature version.
   */
  private static final String defaultVersion = "1.0";

  /**
   * the name of the feature.
   */
  private final String name;
  /**
   * The feature version.
   */
  private final String version;

  /**
   * creates a new LmFeature of name <code>strName</code>
   * 
   * @param strName the name of the feature
   */
  public LmFeature(String strName) {
    name = strName;
    // Without a version, "1.0" is used.
    version = defaultVersion;
  }

  /**
   * creates a new LmFeature of name <code>strName</code> and version <code>strVersion</code>
   * 
   * @param strName the name of the feature
   * @param strVersion the version of the feature
   */
  public LmFeature(String strName, String strVersion) {
    name = strName;
    // Stored as given; a null version is not replaced by the default.
    version = strVersion;
  }

  /**
   * returns the name of the feature
   * 
   * @return the name of the feature
   */
  public String getName() {
    return name;
  }

  /**
   * returns the version of the feature
   * 
   * @return the version of the feature
   */
  public String getVersion() {
    return version;
  }

  /**
   * Returns the name of the feature.
   * 
   * @return the name of the feature
   */
  @Override
  public String toString() {
    // Only the name is printed, so features that differ only by version print alike. Equality is
    // by identity, since equals is not overridden.
    return getName();
  }
}
