package com.mia.studio.kernel.compiler.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A PrintStream that counts the line ends ('\n') and the bytes it writes.
 */
public class CountingPrintStream extends PrintStream {

    private int carriageReturns = 0;

    private long bytesWritten = 0;

    /**
     * @param file
     * @param csn
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException
     */
    public CountingPrintStream(File file, String csn) throws FileNotFoundException, UnsupportedEncodingException {
        super(file, csn);
    }

    /**
     * @param file
     * @throws IOException
     */
    public CountingPrintStream(File file) throws IOException {
        // Unlike the OutputStream and file name variants, this uses the platform default charset
        // rather than the workspace encoding.
        super(file);
    }

    /**
     * @param out
     * @param autoFlush
     * @param encoding
     * @throws IOException
     */
    public CountingPrintStream(OutputStream out, boolean autoFlush, String encoding) throws IOException {
        super(out, autoFlush, encoding);
    }

    /**
     * @param out
     * @param autoFlush
     * @throws IOException
     */
    public CountingPrintStream(OutputStream out, boolean autoFlush) throws IOException {
        this(out, autoFlush, ResourcesPlugin.getEncoding());
    }

    /**
     * @param out
     * @throws IOException
     */
    public CountingPrintStream(OutputStream out) throws IOException {
        // Without an explicit charset, the OutputStream and file name constructors use the
        // workspace encoding from ResourcesPlugin.
        this(out, false, ResourcesPlugin.getEncoding());
    }

    /**
     * @param fileName
     * @param csn
     * @throws IOException
     */
    public CountingPrintStream(String fileName, String csn) throws IOException {
        super(fileName, csn);
    }

    /**
     * @param fileName
     * @throws IOException
     */
    public CountingPrintStream(String fileName) throws IOException {
        this(fileName, ResourcesPlugin.getEncoding());
    }

    /** {@inheritDoc} */
    @Override
    public void write(int b) {
        super.write(b);
        // Only the low byte of b is written, so the comparison masks to it.
        if ((b & 0xff) == '\n') {
            carriageReturns++;
        }
        bytesWritten++;
    }

    /** {@inheritDoc} Print and println write their encoded text through here. */
    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        for (int i = off; i < off + len; i++) {
            if (buf[i] == '\n') {
                carriageReturns++;
            }
        }
        bytesWritten += len;
    }

    /**
     * @return the carriageReturns
     */
    public final int getCarriageReturns() {
        return carriageReturns;
    }

    /**
     * @return the bytesWritten
     */
    public final long getBytesWritten() {
        return bytesWritten;
    }

}
