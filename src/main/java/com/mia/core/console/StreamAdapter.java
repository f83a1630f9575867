package com.mia.core.console;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Console wrapping stream object allow to use a {@link OutputStream} in place of a {@link Console}
 * All incoming request and {@link OutputStream} method calls are delegate to the underlying console
 */
public class StreamAdapter extends OutputStream implements Console {
  /**
   * Equal when both wrap the very same console instance, matching hashCode below.
   */
  public boolean equals(Object object) {
    if (object instanceof StreamAdapter) {
      return ((StreamAdapter) object).console == console;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return console.hashCode();
  }

  private Console console;

  /**
   * Creates a new StreamAdapter with a NULL_CONSOLE as underlying console.
   */
  public StreamAdapter() {
    // Without an argument, NULL_CONSOLE receives everything.
    this(NULL_CONSOLE);
  }

  /**
   * Creates a new StreamAdapter with a specified console as underlying.
   * @param console a specified console as underlying
   */
  public StreamAdapter(Console console) {
    this.console = console;
  }

  public void clear() {
    console.clear();
  }

  /**
   * Closing this stream closes the wrapped console.
   */
  public void close() {
    console.close();
  }

  public Object getContent() {
    return console.getContent();
  }

  public boolean isBusy() {
    return console.isBusy();
  }

  public boolean isEnabled() {
    return console.isEnabled();
  }

  public boolean isVisible() {
    return console.isVisible();
  }

  public void monitorTask(MonitorableTask monitoredTask) {
    console.monitorTask(monitoredTask);
  }

  public void setMonitoredTask(MonitorableTask monitoredTask) {
    console.setMonitoredTask(monitoredTask);
  }

  public Object read() {
    return console.read();
  }

  public void setEnabled(boolean value) {
    console.setEnabled(value);
  }

  public void setVisible(boolean value) {
    console.setVisible(value);
  }

  public void submitRequest(Object request) {
    console.submitRequest(request);
  }

  public void submitRequest(String key, Object request) {
    console.submitRequest(key, request);
  }

  public void write(byte[] b) throws IOException {
    // Bytes are decoded with the platform default charset, each call on its own, so a multibyte
    // character split across two writes is decoded as two separate pieces.
    console.write(new String(b));
  }

  public void write(byte[] b, int off, int len) throws IOException {
    console.write(new String(b, off, len));
  }

  public void write(int b) throws IOException {
    // One byte becomes one char by value, e.g. 65 gives "A"; no charset is applied.
    console.write(String.valueOf((char) b));
  }

  public void write(Object object) {
    console.write(object);
  }
}
