package com.mia.common.util;

/**
 * String utilities.
 */
public final class Strings {
  private Strings() {
  }

  /**
   * @return true for null or ""
   */
  public static boolean isEmpty(String string) {
    return string == null || string.length() == 0;
  }

  /**
   * @return how many times the character occurs in the string (0 for null)
   */
  public static int countMatches(String string, char c) {
    int count = 0;
    for (int i = 0; string != null && i < string.length(); i++) {
      if (string.charAt(i) == c) {
        count++;
      }
    }
    return count;
  }
}
