package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Workspace folder utilities.
 */
public final class IFolderUtils {
	private IFolderUtils() {
	}

	/**
	 * @return the workspace project or folder at a file system location, null when none is there
	 */
	public static IContainer getWorkspaceContainerFromPath(IPath location) {
		return ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(location);
	}
}
