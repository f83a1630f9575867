package com.mia.core.lm;

/**
 * An <b>LmConnection</b> specifies a connection to the provider.
 * 
 * @see LmConnectionListener
 * 
 * @deprecated
 */
@Deprecated
public interface LmConnection {

  /**
   * Checks the access to a value.
   * 
   * @param value the value which is controlled
   * @throws LmException if the access is denied
   */
  public void checkAccess(String value) throws LmException;

  /**
   * Closes the connection.
   * 
   * @see #isClosed()
   * @see #isActive()
   */
  public void close();

  /**
   * Returns true if the connection is active.
   * 
   * @return true if the connection is active
   * @see #isClosed()
   */
  public boolean isActive();

  /**
   * Returns true if the connection is closed.
   * 
   * @return true if the connection is closed
   */
  public boolean isClosed();

  /**
   * Suspends the connection.
   */
  public void suspend();

  /**
   * Resumes the connection to the feature.
   */
  public void resume();

  /**
   * Returns the access policy of the connection.
   * 
   * @return the access policy of the connection
   */
  public AccessPolicy getAccessPolicy();

  /**
   * Has no documentation of its own. Like id, days left and access policy, the connection's
   * feature is reached through this interface, while the id, days left and policy also have
   * setters, so an implementation holds state that can change after the connection is opened.
   */
  public LmFeature getFeature();

  /**
   * Returns an internal id depending on the provider. This id is used for identifying the connection by the provider.
   * 
   * @return an internal id depending on the provider
   */
  public int getId();

  /**
   * Sets the internal id identifying the connection to the provider.
   * 
   * @param id the internal id identifying the connection to the provider
   * @see #getId()
   */
  public void setId(int id);

  /**
   * Returns the number of evaluation days left.
   * 
   * @return the number of evaluation days left
   */
  public int getDaysLeft();

  /**
   * Sets the evaluation days left.
   * 
   * @param daysLeft the evaluation days left.
   */
  public void setDaysLeft(int daysLeft);

  /**
   * Returns true if the connection to the provider is an evaluation.
   * 
   * @return true if the connection to the provider is an evaluation
   */
  public boolean isEvaluation();

  /**
   * Returns true if the connection is refused.
   * 
   * @return true if the connection is refused
   */
  public boolean isRefused();

  /**
   * Returns true if the feature is a community feature.
   * 
   * @return true if the feature is a community feature
   */
  public boolean isCommunity();

  /**
   * Returns the connection error, or null if no error occurs
   * 
   * @return the connection error
   */
  public String getConnectionError();

  /**
   * Sets the {@link AccessPolicy}.
   * 
   * @param policy the policy
   */
  public void setAccessPolicy(AccessPolicy policy);
}
