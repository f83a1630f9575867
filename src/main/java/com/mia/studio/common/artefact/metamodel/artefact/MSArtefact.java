package com.mia.studio.common.artefact.metamodel.artefact;

import org.eclipse.core.runtime.IPath;

/**
 * An artefact: a file <code>&lt;name&gt;.msartefact</code> of a workspace plug-in project. Its name
 * (a dotted name) gives the package of the actions generated for it.
 */
public class MSArtefact {
	private final String name;
	private final String bundleSymbolicName;
	private final IPath path;

	public MSArtefact(String name, String bundleSymbolicName, IPath path) {
		this.name = name;
		this.bundleSymbolicName = bundleSymbolicName;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the symbolic name of the bundle of the project that holds the artefact
	 */
	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	/**
	 * @return the workspace path of the artefact's file
	 */
	public IPath getPath() {
		return path;
	}
}
