package com.mia.metamodel;

/**
 * A metamodel: its name and version.
 */
public interface MetamodelDefinition {
  String getName();

  String getVersion();
}
