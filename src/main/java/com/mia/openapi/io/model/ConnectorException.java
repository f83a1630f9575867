package com.mia.openapi.io.model;

/**
 * A failure of a model reader or writer.
 */
public class ConnectorException extends Exception {
  private static final long serialVersionUID = 1L;
}
