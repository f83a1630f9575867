package com.mia.metamodel;

import org.osgi.framework.Bundle;

/**
 * The metamodels installed in the platform.
 */
public interface MetamodelRepository {
  /**
   * @return true for a bundle that contributes a metamodel
   */
  boolean isMetamodelBundle(Bundle bundle);
}
