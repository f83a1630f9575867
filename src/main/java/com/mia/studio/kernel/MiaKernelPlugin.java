/*
 * Bundle activator for the kernel: starting it stores this instance for getDefault and then starts
 * the two common plug-ins with the same bundle context.
 */
package com.mia.studio.kernel;

import com.mia.studio.common.MiaCommonPlugin;
import com.mia.studio.common.core.MiaCommonCorePlugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MiaKernelPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.mia.studio.kernel";

	private static MiaKernelPlugin instance;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the common plug-ins start, so getDefault is already non-null while they run.
		instance = this;
		// The common plug-ins' classes live in this bundle: they start with it.
		new MiaCommonPlugin().start(context);
		new MiaCommonCorePlugin().start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static MiaKernelPlugin getDefault() {
		return instance;
	}
}
