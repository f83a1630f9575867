package com.mia.common;

/**
 * A problem found in a source: its message and where it stands.
 */
public interface ISourceProblem {
  String getMessage();

  int getLineNumber();

  long getOffset();

  long getLength();

  /**
   * @return 1 for a warning, anything else for an error
   */
  int getKind();
}
