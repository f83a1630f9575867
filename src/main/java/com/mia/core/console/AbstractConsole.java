package com.mia.core.console;

/**
 * Implementation of some {@link Console} methods.
 */
public abstract class AbstractConsole implements Console {
  // the task whose console we are
  private MonitorableTask monitoredTask;

  /**
   * returns the {@link MonitorableTask} monitored by the console
   * @return the {@link MonitorableTask} monitored by the console
   */
  protected MonitorableTask getMonitoredTask() {
    return monitoredTask;
  }

  public boolean isBusy() {
    // A console with no task, or whose task is no longer alive, counts as idle.
    return (getMonitoredTask() == null ? false : getMonitoredTask().isAlive());
  }

  public void monitorTask(MonitorableTask monitoredTask) {
    // While the current task is still alive a new one is ignored: it is neither stored, attached
    // nor started.
    if (! isBusy()) {
      setMonitoredTask(monitoredTask);
      // The console is attached before start, so it is already set when the task begins running.
      getMonitoredTask().setConsole(this);
      getMonitoredTask().start();
    }
  }

  /**
   * sets the {@link MonitorableTask} monitored by the console
   * @param monitoredTask the {@link MonitorableTask} monitored by the console
   */
  public void setMonitoredTask(MonitorableTask monitoredTask) {
    this.monitoredTask = monitoredTask;
  }

  public Object read() {
    // Once the task has been asked to stop, the console disables itself and answers ABORT_REQUEST;
    // otherwise there is no input and null is returned.
    if  (getMonitoredTask() != null && getMonitoredTask().mustBeStopped()) {
      setEnabled(false);
      return ABORT_REQUEST;
    } else {
      return null;
    }
  }

  /**
   * This method should be invoked by subclasses when a stop has occured.
   */
  protected void stopOccured() {
    setEnabled(false);
    if (getMonitoredTask() != null) {
      getMonitoredTask().stop();
    }
  }

  public void submitRequest(Object request) {
    submitRequest(DEFAULT_REQUEST, request);
  }

  public String toString() {
    // Simple class name, e.g. "com.mia.core.console.StringConsole" gives "StringConsole"; with no
    // dot, lastIndexOf gives -1 and the whole name is kept.
    return getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
  }
}
