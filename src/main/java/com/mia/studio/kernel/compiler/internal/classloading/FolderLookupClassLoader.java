package com.mia.studio.kernel.compiler.internal.classloading;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

/**
 * ClassLoader which defines the classes found in the given folders into the
 * wrapped ClassLoader and delegates every other lookup to it.
 */
public class FolderLookupClassLoader extends ClassLoader {

	/**
	 * The wrapped ClassLoader.
	 */
	private final ClassLoader fLoader;

	/**
	 * The folders which will be scanned for classes.
	 */
	private final List<File> fFolders;

	/**
	 * Create a new instance of FolderLookupClassLoader.
	 * 
	 * @param pFolders The folders which will be scanned and used to lookup for
	 *        classes.
	 * @param pParent The wrapped ClassLoader.
	 */
	public FolderLookupClassLoader(final List<File> pFolders, final ClassLoader pParent) {
		// Classes and resources reach fLoader through the overrides below, not through this
		// loader's parent.
		super();
		fLoader = pParent;
		fFolders = pFolders;
	}

	@Override
	public URL getResource(final String pName) {
		return fLoader.getResource(pName);
	}

	@Override
	public Enumeration<URL> getResources(final String pName) throws IOException {
		return fLoader.getResources(pName);
	}

	/**
	 * A class found in the folders is defined inside fLoader, not this loader, so it lives in
	 * fLoader's namespace.
	 */
	@Override
	protected synchronized Class<?> loadClass(final String pName, final boolean pResolve) throws ClassNotFoundException {
		Class<?> clazz = null;

		final File classFile = getClassFile(pName);
		if (classFile != null) {
			// Checked first because one loader cannot define the same class name twice.
			clazz = ClassLoaderUtils.findLoadedClass(fLoader, pName);
			if (clazz == null) {
				try {
					final byte[] data = readBytes(classFile);
					clazz = ClassLoaderUtils.defineClass(fLoader, pName, data, 0, data.length);
					if (pResolve) {
						ClassLoaderUtils.resolveClass(fLoader, clazz);
					}
				} catch (final IOException pEx) {
					// A read failure surfaces as ClassNotFoundException and keeps the cause.
					throw new ClassNotFoundException(pName, pEx);
				}
			}
		} else {
			// Names not found in the folders go through fLoader's normal loading.
			clazz = ClassLoaderUtils.loadClass(fLoader, pName, pResolve);
		}
		return clazz;
	}

	private File getClassFile(final String pClassName) {
		final String className = pClassName.replaceAll("\\.class$", "").replace('.', '/').concat(".class");

		File result = null;
		for (final File file : fFolders) {
			result = new File(file, className);
			if (result.isFile()) {
				break;
			}
			result = null;
		}
		return result;
	}

	private static byte[] readBytes(final File pFile) throws IOException {
		final int size = (int)pFile.length();
		final byte[] data = new byte[size];
		final InputStream input = new FileInputStream(pFile);
		try {
			int offset = 0;
			// read() may return fewer bytes than asked, so it loops until the whole file length is
			// read.
			while (offset < size) {
				final int readed = input.read(data, offset, size - offset);
				if (readed == -1) {
					break;
				}
				offset += readed;
			}
		} finally {
			input.close();
		}
		return data;
	}
}
