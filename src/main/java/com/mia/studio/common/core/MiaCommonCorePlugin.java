package com.mia.studio.common.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The common core plug-in. Its classes live in the kernel bundle, whose activator starts it.
 */
public class MiaCommonCorePlugin extends Plugin {
	/**
	 * Set only in start(), so getDefault() returns null until the bundle has started.
	 */
	private static MiaCommonCorePlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	/**
	 * Returns the started plugin instance, or null before start().
	 */
	public static MiaCommonCorePlugin getDefault() {
		return instance;
	}
}
