package com.mia.metamodel;

/**
 * Tells which metamodels may be used.
 */
public interface MetamodelFilter {
  boolean accept(MetamodelDefinition metamodel);
}
