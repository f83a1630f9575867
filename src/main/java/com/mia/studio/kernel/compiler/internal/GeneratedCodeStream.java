package com.mia.studio.kernel.compiler.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Class <b>GeneratedCodeStream</b>.
 */
public class GeneratedCodeStream extends PrintStream {

	/**
	 * Number of line-feed bytes written, used as a line count.
	 */
	private int line = 0;
	/**
	 * Number of bytes written.
	 */
	private long length=0L;

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param file
	 * @param csn
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(File file, String csn) throws FileNotFoundException, UnsupportedEncodingException {
		super(file, csn);
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param file
	 * @throws IOException
	 *             if an I/O error occurs while opening or creating the file
	 */
	public GeneratedCodeStream(File file) throws IOException {
		super(file);
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param out
	 * @param autoFlush
	 * @param encoding
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(OutputStream out, boolean autoFlush, String encoding) throws IOException {
		super(out, autoFlush, encoding);
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param out
	 * @param autoFlush
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(OutputStream out, boolean autoFlush) throws IOException {
		// Without a charset the workspace encoding from ResourcesPlugin is used, while the File
		// constructor uses the platform default.
		this(out, autoFlush, ResourcesPlugin.getEncoding());
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param out
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(OutputStream out) throws IOException {
		this(out, false, ResourcesPlugin.getEncoding());
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param fileName
	 * @param csn
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(String fileName, String csn) throws IOException {
		super(fileName, csn);
	}

	/**
	 * Creates a GeneratedCodeStream
	 * 
	 * @param fileName
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public GeneratedCodeStream(String fileName) throws IOException {
		// Same rule as above: the workspace encoding applies when no charset is given.
		this(fileName, ResourcesPlugin.getEncoding());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(int b) {
		super.write(b);

		// Masked to the low byte because write(int) writes only those 8 bits; '\n' ends a line,
		// alone or after '\r'.
		if ((b & 0xFF) == '\n') {
			this.line++;
		}

		// Every byte through this method counts, whether or not the underlying write succeeded;
		// PrintStream reports failures only through checkError().
		this.length++;
	}

	/**
	 * {@inheritDoc} Print and println write their encoded text through here.
	 */
	@Override
	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		for (int i = off; i < off + len; i++) {
			if (buf[i] == '\n') {
				this.line++;
			}
		}
		this.length += len;
	}

	/**
	 * Returns the line.
	 * 
	 * @return An int value
	 */
	public final int getLine() {
		return this.line;
	}

	/**
	 * Returns the length.
	 * 
	 * @return A long value
	 */
	public final long getLength() {
		return this.length;
	}

}
