package com.mia.studio.common;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The common plug-in. Its classes live in the kernel bundle, whose activator starts it.
 */
public class MiaCommonPlugin extends Plugin {
	/**
	 * Set only in start(), so getDefault() returns null until the bundle has started.
	 */
	private static MiaCommonPlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	/**
	 * Returns the started plugin instance, or null before start().
	 */
	public static MiaCommonPlugin getDefault() {
		return instance;
	}
}
