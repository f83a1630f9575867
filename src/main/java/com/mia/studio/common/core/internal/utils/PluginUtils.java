/*
 * Reads plug-in metadata in two ways: it walks the Require-Bundle wiring of a resolved bundle, and
 * it parses a workspace project's manifest for an operation the caller supplies. getRequired fills
 * a single list through addRequired. The contains check in addRequired keeps each bundle once, and
 * stops the recursion at a bundle already visited, so cyclic requirements end.
 */
package com.mia.studio.common.core.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;
import org.osgi.framework.namespace.BundleNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Plug-in utilities.
 */
public final class PluginUtils {
	private PluginUtils() {
	}

	/**
	 * An operation on a project's manifest.
	 */
	public interface ManifestOperation {
		void run(Manifest manifest) throws CoreException;
	}

	/**
	 * @return the bundles a resolved bundle requires (Require-Bundle), with theirs when
	 *         <code>recursive</code>, each once
	 */
	public static List<Bundle> getRequired(Bundle bundle, boolean recursive) {
		List<Bundle> required = new ArrayList<Bundle>();
		addRequired(bundle, recursive, required);
		return required;
	}

	private static void addRequired(Bundle bundle, boolean recursive, List<Bundle> required) {
		// adapt answers null for a bundle with no wiring, such as one that is not resolved, and
		// such a bundle then adds nothing.
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring == null) {
			return;
		}
		for (BundleWire wire : wiring.getRequiredWires(BundleNamespace.BUNDLE_NAMESPACE)) {
			Bundle provider = wire.getProvider().getBundle();
			// Example: A requires B and C, and B requires C. Recursive from A, this adds B, then C
			// through B, and skips C at A's second wire, giving [B, C].
			if (!required.contains(provider)) {
				required.add(provider);
				if (recursive) {
					addRequired(provider, recursive, required);
				}
			}
		}
	}

	/**
	 * Runs the operation on the project's META-INF/MANIFEST.MF; nothing when it has none.
	 */
	public static void inspectManifest(IProject project, ManifestOperation operation) throws CoreException, IOException {
		IFile file = project.getFile("META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (file.exists()) {
			// try-with-resources closes the stream even when parsing the manifest or the operation
			// throws.
			try (InputStream in = file.getContents(true)) {
				operation.run(new Manifest(in));
			}
		}
	}
}
