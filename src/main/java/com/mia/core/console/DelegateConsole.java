/*
 * Forwards each console operation below to the console given at construction, so a subclass can
 * override single methods while the rest pass through unchanged.
 */
package com.mia.core.console;

/**
 * Wraps another console.
 */
public class DelegateConsole extends AbstractConsole implements Console {
  private Console delegate;

  /**
   * Creates a new DelegateConsole wrapping another console.
   * @param delegate the delegated console
   */
  public DelegateConsole(Console delegate) {
    // The delegate is not checked, so a null here makes each forwarding call throw
    // NullPointerException.
    this.delegate = delegate;
  }

  /**
   * Returns the delegate.
   * @return the delegate
   */
  protected Console getDelegate() {
    return delegate;
  }

  public void clear() {
    getDelegate().clear();
  }

  public void close() {
    getDelegate().close();
  }

  public Object getContent() {
    return getDelegate().getContent();
  }

  public boolean isEnabled() {
    return getDelegate().isEnabled();
  }

  public boolean isVisible() {
    return getDelegate().isVisible();
  }

  public void setEnabled(boolean enabled) {
    getDelegate().setEnabled(enabled);
  }

  public void setVisible(boolean visible) {
    getDelegate().setVisible(visible);
  }

  public void submitRequest(Object request) {
    getDelegate().submitRequest(request);
  }

  public void submitRequest(String requestId, Object object) {
    getDelegate().submitRequest(requestId, object);
  }

  public void write(Object object) {
    getDelegate().write(object);
  }

  /**
   * Task monitoring is forwarded too, so the task field inherited from AbstractConsole stays unset
   * and the delegate alone decides busy state and abort requests.
   */
  public boolean isBusy() {
    return getDelegate().isBusy();
  }

  public void monitorTask(MonitorableTask monitoredTask) {
    getDelegate().monitorTask(monitoredTask);
  }

  public void setMonitoredTask(MonitorableTask monitoredTask) {
    getDelegate().setMonitoredTask(monitoredTask);
  }

  public Object read() {
    return getDelegate().read();
  }
}
