package com.mia.core.lm;

/**
 * Thrown when an access is denied.
 * 
 * @deprecated
 */
@Deprecated
public class LmException extends Exception {
  // no error code
  private int errorCode = Integer.MIN_VALUE;

  /**
   * Creates a new LmException of message string.
   * 
   * @param msg the message string
   */
  public LmException(String msg) {
    super(msg);
  }

  /**
   * Creates a new LmException of this message and code
   * 
   * @param msg the message string
   * @param errorCode the error code
   */
  public LmException(String msg, int errorCode) {
    this(msg);
    // Without a code, getErrorCode returns Integer.MIN_VALUE. Passing that value here is
    // indistinguishable from the one-argument form.
    this.errorCode = errorCode;
  }

  /**
   * Returns the error code.
   * 
   * @return the error code
   */
  public int getErrorCode() {
    return errorCode;
  }
}
