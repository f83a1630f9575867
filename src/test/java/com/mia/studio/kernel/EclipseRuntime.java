package com.mia.studio.kernel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.internal.WorkspaceCompilerTest;

/**
 * Starts, once per JVM, a headless Eclipse runtime made of the class path's jars, with a workspace
 * in target/ws, then installs and starts this project's bundle (target/classes) with the tests as
 * its fragment (target/test-classes). {@link #run} calls a static method of a class as the bundle
 * loads it, so that code runs inside the framework.
 */
public final class EclipseRuntime {
	private static final String[] STARTED = { "org.apache.felix.scr-@1", "org.eclipse.equinox.common-@2",
			"org.eclipse.core.jobs-@2", "org.eclipse.equinox.registry-@2", "org.eclipse.equinox.preferences-@2",
			"org.eclipse.core.contenttype-@2", "org.eclipse.equinox.app-@2", "org.eclipse.core.runtime-@3",
			"org.eclipse.core.resources-@4", "org.eclipse.jdt.core-@4", "org.eclipse.jdt.launching-@4" };

	private static Bundle kernel;

	private EclipseRuntime() {
	}

	public static synchronized Bundle start() throws Exception {
		if (kernel == null) {
			com.mia.common.io.Files.deleteDirectory(new File("target/cfg"));
			com.mia.common.io.Files.deleteDirectory(new File("target/ws"));
			StringBuilder bundles = new StringBuilder();
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				String name = new File(entry).getName();
				if (!name.endsWith(".jar") || name.matches("(org\\.eclipse\\.osgi|org\\.osgi\\.(framework|resource|dto))-.*")) {
					continue;
				}
				String level = "";
				for (String started : STARTED) {
					if (name.startsWith(started.substring(0, started.indexOf('@')))) {
						level = started.substring(started.indexOf('@')) + ":start";
					}
				}
				bundles.append(bundles.length() > 0 ? "," : "").append("reference:file:").append(entry).append(level);
			}
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("osgi.bundles", bundles.toString());
			properties.put("osgi.install.area", new File("target/install").toURI().toString());
			properties.put("osgi.instance.area", new File("target/ws").toURI().toString());
			properties.put("osgi.configuration.area", new File("target/cfg").toURI().toString());
			properties.put("osgi.noShutdown", "true");
			properties.put("eclipse.ignoreApp", "true");
			properties.put("osgi.clean", "true");
			properties.put("osgi.bundles.defaultStartLevel", "4");
			properties.put("osgi.startLevel", "6");
			properties.put("osgi.parentClassloader", "app");
			properties.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*");
			EclipseStarter.setInitialProperties(properties);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			Bundle bundle = context.installBundle("reference:" + new File("target/classes").toURI());
			context.installBundle("reference:" + new File("target/test-classes").toURI());
			bundle.start();
			// The workspace comes up in the background: wait for it.
			for (int i = 0; i < 100; i++) {
				try {
					bundle.loadClass("org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
					break;
				} catch (InvocationTargetException e) {
					Thread.sleep(100);
				}
			}
			kernel = bundle;
		}
		return kernel;
	}

	/**
	 * Calls <code>type.method()</code> inside the framework, with the bundle's class loader.
	 */
	public static Object run(Class<?> type, String method) throws Throwable {
		try {
			return start().loadClass(type.getName()).getMethod(method).invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Starts the plug-in as its users run it, shows it started, and runs the README's example.
	 */
	public static void main(String[] args) throws Throwable {
		try {
			System.out.println("MiaKernelPlugin.getDefault() = " + run(EclipseRuntime.class, "plugin"));
			System.out.println("twice(\"ab\") = " + run(EclipseRuntime.class, "example"));
		} finally {
			EclipseStarter.shutdown();
		}
	}

	public static Object plugin() {
		return MiaKernelPlugin.getDefault();
	}

	/** The README's example: an action compiled into a plug-in project, built, and evaluated. */
	public static Object example() throws Exception {
		IProject project = WorkspaceCompilerTest.pluginProject("com.acme.example");
		IActionCompiler compiler = IActionCompiler.INSTANCE;
		Action action = new Action(compiler.newImport(Arrays.asList("java.util.*")), "twice", "return word + word;", String.class,
				Arrays.asList(new ActionParameter("word", String.class)));
		compiler.compileAction(action, "com.acme.example", "demo", project);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
		compiler.createCompiledAction(action, "com.acme.example", "demo", null, false);
		return action.evaluate(Arrays.asList("ab"), compiler.getActionLoader("com.acme.example"));
	}
}
