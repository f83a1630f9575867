package com.mia.studio.common.core.artefact.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;

/**
 * Finds the artefacts (see {@link MSArtefact}) of the workspace.
 */
public class IArtefactUtils {
	public static final IArtefactUtils INSTANCE = new IArtefactUtils();

	/** The extension of an artefact's file. */
	public static final String ARTEFACT_EXTENSION = "msartefact"; //$NON-NLS-1$

	/**
	 * @return the artefacts of the workspace project whose bundle has that symbolic name
	 */
	public List<MSArtefact> getWorkspaceArtefacts(final String symbolicName) throws CoreException {
		final List<MSArtefact> artefacts = new ArrayList<MSArtefact>();
		IProject project = IProjectUtils.findProjectBySymbolicName(symbolicName);
		if (project != null) {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && ARTEFACT_EXTENSION.equals(resource.getFileExtension())) {
					String name = resource.getFullPath().removeFileExtension().lastSegment();
					artefacts.add(new MSArtefact(name, symbolicName, resource.getFullPath()));
				}
				return true;
			});
		}
		return artefacts;
	}

	/**
	 * @return the workspace file of an artefact, null when it no longer exists
	 */
	public IFile getWorkspaceFile(MSArtefact artefact) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(artefact.getPath());
		return file.exists() ? file : null;
	}
}
