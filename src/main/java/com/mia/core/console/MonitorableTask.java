package com.mia.core.console;

/**
 * A task that a console monitors: the caller hands it to {@link Console#monitorTask}.
 */
public interface MonitorableTask {
  boolean isAlive();

  void setConsole(Console console);

  void start();

  void stop();

  boolean mustBeStopped();
}
