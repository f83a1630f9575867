package com.mia.core.console;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * Implementation of a Console based on a {@link OutputStream}. This console is not visible.
 */
public class OutputStreamConsole implements Console {
  private static final PrintStream errStream = System.err;
  private static final PrintStream outStream = System.out;

  /**
   * Equal when both wrap the very same stream instance, matching hashCode below.
   */
  public boolean equals(Object object) {
    if (object instanceof OutputStreamConsole) {
      return ((OutputStreamConsole) object).stream == stream;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return stream.hashCode();
  }

  /**
   * this request is sent to force the console to use an other output stream
   */
  public static final String STREAM_REQUEST = "STREAM";

  /**
   * an {@link OutputStream} implementation ignoring bytes written on this.
   */
  public static final OutputStream NULL_STREAM = new OutputStream() {

    public void close() throws IOException {
      // do nothing
    }

    public void flush() throws IOException {
      // do nothing
    }

    public void write(byte[] b) throws IOException {
      // do nothing
    }

    public void write(byte[] b, int off, int len) throws IOException {
      // do nothing
    }

    public void write(int b) throws IOException {
      // do nothing
    }
  };

  // the line separator of the system
  private static final String lineSeparator = System.getProperty("line.separator");

  // the stream
  private OutputStream stream;

  /**
   * Creates a new OutputStreamConsole writing into the given stream, or into {@link #NULL_STREAM} if it is null.
   */
  public OutputStreamConsole(OutputStream stream) {
    if (stream == null) {
      this.stream = NULL_STREAM;
    } else {
      this.stream = stream;
    }
  }

  public void clear() {
    // do nothing
  }

  public void close() {
    // The standard streams, as captured when this class loaded, are never closed; any other
    // stream, including NULL_STREAM, is.
    if (stream != outStream && stream != errStream) {
      try {
        stream.close();
      } catch (IOException ex) {
        throw new RuntimeException(ex.toString());
      }
    }
  }

  public Object getContent() {
    // The discarding stream is hidden from callers: they get null instead.
    return (stream == NULL_STREAM) ? null : stream;
  }

  public boolean isEnabled() {
    // Always reports disabled and invisible; the setters below cannot change that.
    return false;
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
    // Only a STREAM_REQUEST carrying an OutputStream switches the target. Any other request,
    // including a STREAM_REQUEST with another value, is printed as text.
    if (!STREAM_REQUEST.equals(key) || !(request instanceof OutputStream)) {
      StringBuffer sb = new StringBuffer();
      // Delimiters are returned as tokens so each "\n" can become the platform separator, e.g.
      // "a\nb" on Windows gives "a\r\nb\r\n". Exactly one separator ends the text: "a\n" is not
      // doubled. A null request prints "null".
      StringTokenizer st = new StringTokenizer(String.valueOf(request), "\n", true);
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        sb.append((token.equals("\n")) ? lineSeparator : token);
      }
      if (sb.toString().endsWith(lineSeparator)) {
        write(sb.toString());
      } else {
        write(sb.toString() + lineSeparator);
      }
    } else {
      // The previous stream is left open.
      stream = (OutputStream) request;
    }
  }

  public void write(Object object) {
    try {
      // getBytes encodes with the platform default charset.
      stream.write(String.valueOf(object).getBytes());
    } catch (IOException ex) {
      // IOException is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  public boolean isBusy() {
    return false;
  }

  public void monitorTask(MonitorableTask monitoredTask) {
    // do nothing
  }

  public void setMonitoredTask(MonitorableTask monitoredTask) {
    // do nothing
  }

  public Object read() {
    // do nothing
    return null;
  }

  public void submitRequest(Object request) {
    submitRequest(DEFAULT_REQUEST, request);
  }
}
