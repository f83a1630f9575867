package com.mia.metamodel;

/**
 * The names of the built-in metamodels.
 */
public interface MetamodelConstants {
  String UML_METAMODEL_ID = "UML"; //$NON-NLS-1$

  String ECORE_METAMODEL_ID = "Ecore"; //$NON-NLS-1$

  String MODISCO_JAVA_MM = "MoDiscoJava"; //$NON-NLS-1$

  String EMPTY_MM_ID = "Empty"; //$NON-NLS-1$
}
