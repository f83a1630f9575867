package com.mia.resource;

/**
 * A failure of a connector (a model reader or writer).
 */
public class ConnectorException extends Exception {
  private static final long serialVersionUID = 1L;

  public ConnectorException(String message) {
    super(message);
  }
}
