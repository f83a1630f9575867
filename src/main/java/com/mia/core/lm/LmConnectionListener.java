package com.mia.core.lm;

/**
 * A listener notified of the state of a connection to a provider.
 * 
 * @deprecated
 */
@Deprecated
public interface LmConnectionListener {
  /**
   * The connection failed.
   * 
   * @param ex the informative message
   */
  void failed(String ex);

  /**
   * The connection is refused.
   * 
   * @param ex the informative message
   */
  void refused(String ex);

  /**
   * The connection is opened.
   * 
   * @param errMsg the informative message
   */
  void opened(String errMsg);

  /**
   * The connection is closed.
   * 
   * @param liErrMsg the informative message
   */
  void closed(String liErrMsg);

  /**
   * The connection is an evaluation.
   * 
   * @param notSilently the quantity of days left
   */
  void evaluation(int notSilently);
}
