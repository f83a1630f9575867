package com.mia.studio.common.core.internal.utils;

import java.io.IOException;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Workspace project utilities.
 */
public final class IProjectUtils {
	/** Where the sources generated for a project go. */
	public static final String GENERATED_SOURCES_FOLDER = "miaStudio/generated/src"; //$NON-NLS-1$

	private IProjectUtils() {
	}

	/**
	 * @return the project of a workspace path (its first segment)
	 */
	public static IProject getProject(IPath path) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
	}

	public static IFolder getGeneratedSourcesFolder(IProject project) {
		return project.getFolder(GENERATED_SOURCES_FOLDER);
	}

	/**
	 * @return the Bundle-SymbolicName of the project's META-INF/MANIFEST.MF, without its
	 *         directives; null when it has none
	 */
	public static String getBundleSymbolicName(IProject project) {
		final String[] name = new String[1];
		try {
			PluginUtils.inspectManifest(project, new PluginUtils.ManifestOperation() {
				public void run(Manifest manifest) {
					String value = manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
					name[0] = value == null ? null : value.split(";")[0].trim(); //$NON-NLS-1$
				}
			});
		} catch (CoreException | IOException e) {
			return null;
		}
		return name[0];
	}

	/**
	 * @return the open workspace project whose bundle has that symbolic name, null when none has
	 */
	public static IProject findProjectBySymbolicName(String symbolicName) throws CoreException {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen() && symbolicName.equals(getBundleSymbolicName(project))) {
				return project;
			}
		}
		return null;
	}
}
