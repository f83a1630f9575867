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
  }

  void processingFile(File file);

  void processedFile(File file);

  void unprocessedFile(File file, String errorMessage);

  void write(Level level, String message);
}
