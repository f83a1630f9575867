package com.mia.resource;

import java.io.File;

/**
 * The log a connector reports the files it reads and its messages to.
 */
public interface Log {
  /**
   * The level of a message.
   */
  enum Level {
    INFO, ERROR;

    public boolean isInfo() {
      return this == INFO;
    }

    /**
     * The level's name in lower case: INFO gives "info", the request of DefaultLogConsole.INFO_REQUEST.
     */
    @Override
    public String toString() {
      return name().toLowerCase(java.util.Locale.ROOT);
    }
  }

  void processingFile(File file);

  void processedFile(File file);

  void unprocessedFile(File file, String errorMessage);

  void write(Level level, String message);
}
