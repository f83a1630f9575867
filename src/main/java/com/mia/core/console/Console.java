package com.mia.core.console;

/**
 * A console: text is written to it, requests are submitted to it, and it may monitor the task it
 * reports for.
 */
public interface Console {
  /** The request id of a request submitted without one. */
  String DEFAULT_REQUEST = "DEFAULT";

  /** What {@link #read()} answers once the monitored task must be stopped. */
  String ABORT_REQUEST = "ABORT";

  /** A console that does nothing. */
  Console NULL_CONSOLE = new Console() {
    public void clear() {
    }

    public void close() {
    }

    public Object getContent() {
      return null;
    }

    public boolean isEnabled() {
      return false;
    }

    public boolean isVisible() {
      return false;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setVisible(boolean visible) {
    }

    public void submitRequest(Object request) {
    }

    public void submitRequest(String requestId, Object request) {
    }

    public void write(Object object) {
    }

    public boolean isBusy() {
      return false;
    }

    public void monitorTask(MonitorableTask monitoredTask) {
    }

    public void setMonitoredTask(MonitorableTask monitoredTask) {
    }

    public Object read() {
      return null;
    }
  };

  void clear();

  void close();

  Object getContent();

  boolean isEnabled();

  boolean isVisible();

  void setEnabled(boolean enabled);

  void setVisible(boolean visible);

  void submitRequest(Object request);

  void submitRequest(String requestId, Object request);

  void write(Object object);

  boolean isBusy();

  void monitorTask(MonitorableTask monitoredTask);

  void setMonitoredTask(MonitorableTask monitoredTask);

  /**
   * Reads the console's input.
   * @return {@link #ABORT_REQUEST} once the monitored task must be stopped, else null
   */
  Object read();
}
