package com.mia.core.context;

import java.util.Collections;
import java.util.Set;

/**
 * a MapEditor edits a map links.
 * 
 */
public interface MapEditor {
  /**
   * a MapEditor implementation who do nothing.
   * Any call of set or remove method does nothing, and gets method returned null.
   */
  public static final MapEditor NULL_EDITOR = new MapEditor() {

    public void clear() {
    // do nothing
    }

    // Answers null for every key, so a lookup here looks the same as a missing key.
    public Object getValue(String key) {
      return null;
    }

    // Every key classification query answers false.
    public boolean isCommonKey(String key) {
      return false;
    }

    public boolean isOverrideSystemKey(String key) {
      return false;
    }

    public boolean isSystemKey(String key) {
      return false;
    }

    public Set keySet() {
      // The empty set is immutable: callers cannot add to it.
      return Collections.emptySet();
    }

    public void removeKey(String key) {
    // do nothing
    }

    // Values are discarded, so a later getValue still returns null and size stays 0.
    public void setValue(String key, Object value) {
    // do nothing
    }

    public int size() {
      return 0;
    }
  };

  /**
   * Clears the map.
   */
  public abstract void clear();

  /**
   * Returns the value of the map link.
   * @param key the key of the map link
   * @return the value of the map link
   */
  public abstract Object getValue(String key);

  /**
   * Returns true if the key is a common key.
   * @param key the key to test
   * @return true if the key is a common key
   */
  public abstract boolean isCommonKey(String key);

  /**
   * Returns true if the key is allow to override the system key.
   * @param key the key to test
   * @return true if the key is allow to override the system key
   */
  public abstract boolean isOverrideSystemKey(String key);

  /**
   * Returns true if the key is a system key.
   * @param key the key to test
   * @return true if the key is a system key
   */
  public abstract boolean isSystemKey(String key);

  /**
   * Returns the key set of the map.
   * @return the key set of the map
   */
  public abstract Set keySet();

  /**
   * Removes the value associated to the key.
   * @param key the key
   */
  public abstract void removeKey(String key);

  /**
   * Associates the key to a value.
   * @param key the key
   * @param value the value
   */
  public abstract void setValue(String key, Object value);

  /**
   * Returns the size of the map.
   * @return the size of the map
   */
  public abstract int size();
}
