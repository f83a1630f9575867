package com.mia.resource;

import com.mia.metamodel.MetamodelDefinition;

import java.io.File;

import javax.swing.JFrame;

import org.osgi.framework.Bundle;

/**
 * What a connector is given when it runs: its log, the abort and silent states, and where it runs.
 */
public interface ConnectorContext {
  Log getLog();

  boolean isAborted();

  boolean isSilentMode();

  JFrame getFrame();

  void setFrame(JFrame frame);

  File getMiaRootDirectory();

  void setMiaRootDirectory(File miaRootDirectory);

  MetamodelDefinition getMetamodelDefinition();

  void setMetamodelDefinition(MetamodelDefinition metamodelDefinition);

  Bundle getConnectorBundle();

  void setConnectorBundle(Bundle connectorBundle);
}
