package com.mia.core.lm;

/**
 * An AccessPolicy describes the conditions of usage allowed.
 * 
 * @deprecated
 */
@Deprecated
public interface AccessPolicy {
  /**
   * An implementation of the AccessPolicy interface doing nothing.
   * 
   * @deprecated
   */
  @Deprecated
  public static final AccessPolicy DEFAULT_POLICY = new AccessPolicy() {
    // Accepts every access and never throws. Parameter names here are in the opposite order to the
    // interface; only positions count.
    public void checkAccess(LmConnection proxy, String value, Object info) throws LmException { // nothing
    }
  };

  /**
   * Does nothing if the access is allowed, throws an {@link LmException} otherwise.
   * 
   * @param proxy the connection
   * @param info the key of the access
   * @param value the value of the access
   * @throws LmException if the access is not allowed
   */
  void checkAccess(LmConnection proxy, String info, Object value) throws LmException;
}
