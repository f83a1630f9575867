/*
 * Checks that EclipseRuntime starts the kernel bundle as active under the plug-in's ID. It also
 * checks that the plug-in singletons are set when code runs inside the framework.
 */
package com.mia.studio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.mia.studio.common.MiaCommonPlugin;
import com.mia.studio.common.core.MiaCommonCorePlugin;

public class KernelPluginTest {
	@Test
	public void thePlatformStartsThePlugin() throws Throwable {
		// The copy of MiaKernelPlugin loaded by the test's own class loader is never activated, so
		// it stays null before and after the run.
		assertNull(MiaKernelPlugin.getDefault());
		assertEquals(Bundle.ACTIVE, EclipseRuntime.start().getState());
		assertEquals(MiaKernelPlugin.PLUGIN_ID, EclipseRuntime.start().getSymbolicName());
		EclipseRuntime.run(getClass(), "inside");
		assertNull(MiaKernelPlugin.getDefault());
	}

	/**
	 * Called through EclipseRuntime.run, so these classes resolve through the bundle's class
	 * loader.
	 */
	public static void inside() {
		Bundle bundle = FrameworkUtil.getBundle(KernelPluginTest.class);
		assertSame(bundle, MiaKernelPlugin.getDefault().getBundle());
		assertNotNull(MiaCommonPlugin.getDefault());
		assertSame(bundle, MiaCommonCorePlugin.getDefault().getBundle());
	}
}
