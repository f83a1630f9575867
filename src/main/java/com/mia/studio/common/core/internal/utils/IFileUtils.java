package com.mia.studio.common.core.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.mia.common.io.Files;

/**
 * Workspace file utilities.
 */
public final class IFileUtils {
	private IFileUtils() {
	}

	/**
	 * @return the whole content of the stream, decoded with the charset
	 */
	public static String getContents(InputStream in, String charset) throws IOException {
		return new String(in.readAllBytes(), charset);
	}

	/**
	 * @return the content of a workspace file, decoded with its charset
	 */
	public static String getFileContents(IFile file) throws CoreException {
		try (InputStream in = file.getContents(true)) {
			return getContents(in, file.getCharset());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, file.getFullPath().toString(), e.getMessage(), e));
		}
	}

	/**
	 * @return the local file of a URL (a platform URL is resolved first), null when it has none
	 */
	public static File resolveFile(String url) {
		try {
			URL fileUrl = FileLocator.toFileURL(new URL(url));
			return "file".equals(fileUrl.getProtocol()) ? Files.convertUrlToFile(fileUrl) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
