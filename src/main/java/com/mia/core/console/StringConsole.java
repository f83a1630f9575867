/*
 * Collects everything written into an in-memory string through a buffered writer placed in front
 * of a StringWriter.
 */
package com.mia.core.console;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

/**
 * A StringConsole writes into a String buffer.
 */
public class StringConsole extends AbstractConsole {
  private StringWriter writer;
  /**
   * Always replaced together with writer, so both point at the same buffer.
   */
  private BufferedWriter bufferedWriter;

  /**
   * Creates a new StringConsole which writes into a String buffer.
   */
  public StringConsole() {
    writer = new StringWriter();
    bufferedWriter = new BufferedWriter(writer);
  }

  public void clear() {
    // Fresh writers replace the old ones, dropping any text, flushed or not.
    writer = new StringWriter();
    bufferedWriter = new BufferedWriter(writer);
  }

  public void close() {
    try {
      // After closing, writes fail with IOException, which write ignores, so the content stops
      // growing.
      bufferedWriter.close();
    } catch (IOException ignored) {
    }
  }

  public String getContent() {
    try {
      // The flush pushes pending buffered text into writer; without it, a recent write("a") could
      // be missing from the result.
      bufferedWriter.flush();
    } catch (IOException ignored) {
    }

    return writer.getBuffer().toString();
  }

  public boolean isEnabled() {
    return true;
  }

  public boolean isVisible() {
    return false;
  }

  public void setEnabled(boolean value) {
    // do nothing
  }

  public void setVisible(boolean visible) {
    // do nothing
  }

  public void submitRequest(String key, Object request) {
    // The key is ignored; the request is written, then the platform line separator.
    write(request);
    try {
      bufferedWriter.newLine();
    } catch (IOException ignored) {
    }
  }

  public void write(Object object) {
    try {
      bufferedWriter.write(String.valueOf(object));
    } catch (IOException ignored) {
    }
  }
}
