package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * IClassNameFilter implementation which exclude every class
 * which exists within the specified folders.
 * 
 * @see IClassNameFilter
 */
public class FolderClassExclusionFilter implements IClassNameFilter {

	/**
	 * Folders which will be used to scan.
	 */
	private final List<File> fFolders;

	/**
	 * Both maps cache decisions by name, so each name hits the file system at most once; key and
	 * value are the same name.
	 */
	private final Map<String, String> fAccepted;

	private final Map<String, String> fRefused;

	/**
	 * Create a new instance of FolderClassExclusionFilter.
	 * 
	 * @param pFolders The folders in which excluded classes are looked up.
	 */
	public FolderClassExclusionFilter(final List<File> pFolders) {
		fFolders = pFolders;
		fAccepted = new HashMap<String, String>();
		fRefused = new HashMap<String, String>();
	}

	/**
	 * Returns the .class file in the first folder that has it, or null. For example "a.b.C"
	 * becomes "a/b/C.class"; a ".class" ending the name is removed first.
	 */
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

	@Override
	public boolean accept(final String pClassName) {
		// A name is accepted only when no folder holds its class file; an earlier decision for the
		// name is reused.
		boolean result = fAccepted.get(pClassName) != null;
		if (!result) {
			if (fRefused.get(pClassName) == null) {
				result = getClassFile(pClassName) == null;
				if (result) {
					fAccepted.put(pClassName, pClassName);
					if (Platform.inDebugMode()) {
						DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] {1} accepted", getClass().getSimpleName(), new Object[] { pClassName }); //$NON-NLS-1$
					}
				} else {
					fRefused.put(pClassName, pClassName);
					if (Platform.inDebugMode()) {
						DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] {1} excluded", getClass().getSimpleName(), new Object[] { pClassName }); //$NON-NLS-1$
					}
				}
			}
		}
		return result;
	}
}
