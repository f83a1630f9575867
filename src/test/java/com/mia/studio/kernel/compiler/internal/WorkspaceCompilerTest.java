/*
 * Each JUnit method passes the name of a static method to EclipseRuntime.run, and that method does
 * the work. The work methods create fresh plug-in projects with pluginProject, write action
 * sources with compileAction, refresh and fully build the workspace with build, and then bind and
 * evaluate actions through loaders from getActionLoader. The scenarios cover reloading after a
 * body change, a change in another project, and a manifest-only change. They also cover error
 * markers and line mapping, loaders for installed bundles, and detecting generated folders that no
 * artefact still accounts for.
 */
package com.mia.studio.kernel.compiler.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.mia.common.ISourceProblem;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.kernel.EclipseRuntime;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.IActionLoader;

/** Runs inside the Eclipse runtime, on workspace projects built by the JDT builder. */
public class WorkspaceCompilerTest {
	/**
	 * This is the same singleton the other tests use, reached here through the interface only.
	 */
	static final IActionCompiler COMPILER = IActionCompiler.INSTANCE;

	/** A Java plug-in project of that symbolic name whose generated sources are built against the kernel's classes. */
	public static IProject pluginProject(String symbolicName) throws Exception {
		// An existing project of that name is deleted first, so each run starts from an empty
		// project.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(symbolicName);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, "org.eclipse.pde.PluginNature" });
		project.setDescription(description, null);
		project.getFolder("META-INF").create(true, true, null);
		// getActionLoader later finds the project by the symbolic name written here.
		project.getFile("META-INF/MANIFEST.MF").create(new ByteArrayInputStream(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + symbolicName + ";singleton:=true\nBundle-Version: 1.0.0\n").getBytes()), true, null);
		IFolder generated = project.getFolder("miaStudio/generated/src");
		// Each folder level is created in turn, parent before child, down to the generated source
		// folder.
		project.getFolder("miaStudio").create(true, true, null);
		project.getFolder("miaStudio/generated").create(true, true, null);
		generated.create(true, true, null);
		// The class path is the generated source folder, the default JRE and the kernel's classes
		// as a library, with output going to bin.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(generated.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry(), JavaCore.newLibraryEntry(new Path(kernelClasses().getAbsolutePath()), null, null) },
				project.getFullPath().append("bin"), null);
		return project;
	}

	/** The kernel's classes, where the harness installed its bundle from. */
	private static File kernelClasses() {
		// Only works when the bundle location begins with "reference:file:"; stripping that prefix
		// leaves the file system path.
		return new File(FrameworkUtil.getBundle(IActionCompiler.class).getLocation().substring("reference:file:".length()));
	}

	static Action twice(String body) {
		return new Action(COMPILER.newImport(Arrays.asList("java.util.*")), "twice", body, String.class,
				Arrays.asList(new ActionParameter("word", String.class)));
	}

	/** compileAction writes through the file system: the workspace is refreshed, then built. */
	static void build() throws Exception {
		// The refresh is needed before the build, or the builder would not see files written
		// outside the workspace API.
		ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	@Test
	public void compilesBuildsAndEvaluatesInAProject() throws Throwable {
		EclipseRuntime.run(getClass(), "compileBuildEvaluate");
	}

	public static void compileBuildEvaluate() throws Exception {
		IProject project = pluginProject("com.acme.actions");
		Action action = twice("return word + word;");
		// The generated file lies under miaStudio/generated/src in a folder for the package, and a
		// package-info.java holding just the package declaration is written beside it.
		IFile file = COMPILER.compileAction(action, "com.acme.actions", "grp", project);
		String simpleName = DefaultActionCompiler.getActionJavaClassSimpleName("twice", 1, "grp");
		assertEquals(new Path("miaStudio/generated/src/com/acme/actions/" + simpleName + ".java"), file.getProjectRelativePath());
		assertEquals("package com.acme.actions;", new String(Files.readAllBytes(
				file.getParent().getFile(new Path("package-info.java")).getLocation().toFile().toPath())));
		// computeActionFile returns the same file without writing it again.
		assertEquals(file, COMPILER.computeActionFile(action, "com.acme.actions", "grp", project));
		assertEquals(file.getParent(), COMPILER.getCompileActionFolder(project, "com.acme.actions", false));
		build();
		assertFalse(COMPILER.hasCompilationError(action, "com.acme.actions", "grp", project));
		assertNull(COMPILER.getCompilationError(action, "com.acme.actions", "grp", project));

		COMPILER.createCompiledAction(action, "com.acme.actions", "grp", null, false);
		IActionLoader loader = COMPILER.getActionLoader("com.acme.actions");
		// For a workspace plug-in project the loader is a JavaProjectActionLoader.
		assertTrue(loader instanceof JavaProjectActionLoader);
		assertEquals("abab", action.evaluate(Arrays.asList("ab"), loader));

		action.setBody("return word + \"!\";");
		// Recompiling and rebuilding is enough for the same loader to pick up the new class: "ab"
		// then gives "ab!".
		COMPILER.compileAction(action, "com.acme.actions", "grp", project);
		build();
		assertEquals("ab!", action.evaluate(Arrays.asList("ab"), loader));
		loader.dispose();

		IProject closed = pluginProject("com.acme.closed");
		// Once the project is closed it is no longer a valid container for the action.
		closed.close(null);
		try {
			COMPILER.compileAction(action, "com.acme.closed", "grp", closed);
			fail();
		} catch (CompileException e) {
			assertEquals(IActionCompiler.INVALID_ACTION_CONTAINER, e.getMessage());
		}
		try {
			COMPILER.computeActionFile(action, "com.acme.closed", "grp", closed);
			fail();
		} catch (CompileException e) {
			// computeActionFile's message names the package, group and action, joined by "::".
			assertEquals("Invalid action container for com.acme.closed::grp::twice", e.getMessage());
		}
	}

	@Test
	public void aChangeInAnotherProjectDoesNotHideTheLoadersOwn() throws Throwable {
		EclipseRuntime.run(getClass(), "twoProjectsChange");
	}

	public static void twoProjectsChange() throws Exception {
		IProject mine = pluginProject("com.acme.sum.a"), other = pluginProject("com.acme.sum.b");
		// Changing the body from a * b to a - b turns 2 and 40 from 80 into -38.
		Action add = new Action(COMPILER.newImport(Collections.emptyList()), "add", "return a * b;", Integer.class,
				Arrays.asList(new ActionParameter("a", Integer.class), new ActionParameter("b", Integer.class)));
		Action otherAction = twice("return word;");
		COMPILER.compileAction(add, "com.acme.sum.a", "grp", mine);
		COMPILER.compileAction(otherAction, "com.acme.sum.b", "grp", other);
		build();
		COMPILER.createCompiledAction(add, "com.acme.sum.a", "grp", null, false);
		IActionLoader loader = COMPILER.getActionLoader("com.acme.sum.a");
		// A ProjectActionLoader over the same project must show the same results as the loader
		// from getActionLoader.
		IActionLoader projectLoader = new ProjectActionLoader(mine);
		assertEquals(80, add.evaluate(Arrays.asList(2, 40), loader));
		assertEquals(80, add.evaluate(Arrays.asList(2, 40), projectLoader));

		add.setBody("return a - b;");
		otherAction.setBody("return word + word;");
		COMPILER.compileAction(add, "com.acme.sum.a", "grp", mine);
		// The other project is rebuilt in the same build, and this must not keep mine's loaders
		// from seeing mine's own change.
		COMPILER.compileAction(otherAction, "com.acme.sum.b", "grp", other);
		build();
		assertEquals(-38, add.evaluate(Arrays.asList(2, 40), loader));
		assertEquals(-38, add.evaluate(Arrays.asList(2, 40), projectLoader));
		loader.dispose();
		projectLoader.dispose();
	}

	@Test
	public void aManifestChangeAloneRenewsTheProjectClassLoader() throws Throwable {
		EclipseRuntime.run(getClass(), "manifestChange");
	}

	public static void manifestChange() throws Exception {
		IProject project = pluginProject("com.acme.manifest");
		// Both actions return their generated class's loader, so a change of loader can be
		// observed.
		List<Action> actions = Arrays.asList(new Action(COMPILER.newImport(Collections.emptyList()), "first", "return getClass().getClassLoader();"),
				new Action(COMPILER.newImport(Collections.emptyList()), "second", "return getClass().getClassLoader();"));
		for (Action action : actions) {
			COMPILER.compileAction(action, "com.acme.manifest", "grp", project);
		}
		build();
		for (Action action : actions) {
			COMPILER.createCompiledAction(action, "com.acme.manifest", "grp", null, false);
		}
		IActionLoader loader = COMPILER.getActionLoader("com.acme.manifest");
		Object before = actions.get(0).evaluate(Collections.emptyList(), loader);
		IFile manifest = project.getFile("META-INF/MANIFEST.MF");
		// Rewriting the manifest with its own unchanged contents is the only change to the
		// project.
		manifest.setContents(manifest.getContents(), true, false, null);
		// The second action, evaluated after that manifest change, gets a different class loader
		// than the first got before it.
		assertNotSame(before, actions.get(1).evaluate(Collections.emptyList(), loader));
		loader.dispose();
	}

	@Test
	public void problemsAfterTheBuild() throws Throwable {
		EclipseRuntime.run(getClass(), "problems");
	}

	public static void problems() throws Exception {
		IProject project = pluginProject("com.acme.broken");
		Action action = twice("String first = word;\nreturn 42;");
		IFile file = COMPILER.compileAction(action, "com.acme.broken", "grp", project);
		build();
		assertTrue(COMPILER.hasCompilationError(action, "com.acme.broken", "grp", project));
		assertTrue(COMPILER.hasCompilationError(file));
		ISourceProblem error = COMPILER.getCompilationError(action, "com.acme.broken", "grp", project);
		assertTrue(error.getMessage(), error.getMessage().contains("Type mismatch"));
		assertEquals(2, COMPILER.computeRelativeErrorLineNumber(action, "com.acme.broken", "grp", project, error.getLineNumber()));

		int[] region = { -1, -1 };
		DefaultActionCompiler.findUserCodeRegion(IFileUtils.getFileContents(file), region);
		assertTrue(region[0] > 0);

		CompileException resolution = new CompileException("unresolved name");
		resolution.setLineNumber(3);
		resolution.setOffset(12);
		// 99 is stored as the occurrence time attribute and read back as the string "99".
		COMPILER.createResolutionProblemMarker(file, resolution, 99);
		List<ISourceProblem> problems = COMPILER.getSourceProblems(file);
		// getSourceProblems returns one problem here, the resolution marker just created.
		assertEquals(1, problems.size());
		assertEquals("unresolved name", problems.get(0).getMessage());
		assertEquals(3, problems.get(0).getLineNumber());
		assertEquals("99", file.findMarkers(IActionCompiler.MIA_RESOLUTION_PROBLEM_MARKER, false, 0)[0]
				.getAttribute(IActionCompiler.RESOLUTION_ERROR_OCCURRENCE_TIME));
		CompileException warning = new CompileException("a warning");
		// Kind 1 produces a marker with warning severity.
		warning.setKind(1);
		COMPILER.createProblemMarker(file, warning);
		IMarker marker = file.findMarkers(IActionCompiler.MIA_MODEL_PROBLEM_MARKER, false, 0)[0];
		assertEquals(IMarker.SEVERITY_WARNING, marker.getAttribute(IMarker.SEVERITY, -1));

		Action bound = twice("return word + \"é\";");
		bound.setJavaClassName("com.acme.bound.Twice");
		// With a UTF-16BE project charset, the non-ASCII é must still come back unchanged in the
		// returned string.
		project.setDefaultCharset("UTF-16BE", null);
		String code = COMPILER.generateBoundActionCode(bound, project);
		// The package and class name are taken from the bound Java class name
		// com.acme.bound.Twice.
		assertTrue(code, code.startsWith("package com.acme.bound;"));
		assertTrue(code, code.contains("return word + \"é\";"));
		assertTrue(code, code.contains("public class Twice //NOPMD"));
	}

	@Test
	public void bundleLoaderNamesTheRequiredBundleThatHoldsTheClass() throws Throwable {
		EclipseRuntime.run(getClass(), "bundles");
	}

	private static File bundleFolder(String symbolicName, String headers) throws Exception {
		// The folder is named without any directive part, under target/bundles relative to the
		// working directory.
		File folder = new File("target/bundles/" + symbolicName.split(";")[0]).getAbsoluteFile();
		new File(folder, "META-INF").mkdirs();
		Files.write(new File(folder, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + symbolicName + "\nBundle-Version: 1.0.0\n" + headers).getBytes());
		return folder;
	}

	private static void compileInto(File folder, String className, String source) throws Exception {
		File java = new File(folder, "src/" + className.replace('.', '/') + ".java");
		java.getParentFile().mkdirs();
		Files.write(java.toPath(), source.getBytes());
		// Sources are compiled against the kernel's classes, so Hello can implement
		// CompiledAction.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", kernelClasses().getPath(), "-d", folder.getPath(), java.getPath()));
	}

	public static void bundles() throws Exception {
		File provider = bundleFolder("com.acme.provider", "");
		compileInto(provider, "hidden.Hidden", "package hidden; public class Hidden {}");
		// The actions bundle requires both the provider and the kernel.
		File actions = bundleFolder("com.acme.installed", "Require-Bundle: com.acme.provider,com.mia.studio.kernel\n");
		compileInto(actions, "installed.Hello", "package installed; public class Hello implements "
				+ "com.mia.studio.kernel.compiler.CompiledAction { public Object evaluate(Object[] a) { return \"hello \" + a[0]; } }");
		org.osgi.framework.BundleContext context = FrameworkUtil.getBundle(WorkspaceCompilerTest.class).getBundleContext();
		// Both bundles are installed by reference to their folders, and only the actions bundle is
		// started.
		Bundle providerBundle = context.installBundle("reference:" + provider.toURI());
		Bundle actionsBundle = context.installBundle("reference:" + actions.toURI());
		try {
			actionsBundle.start();
			IActionLoader loader = COMPILER.getActionLoader("com.acme.installed");
			// For an installed bundle the loader is a BundleActionLoader.
			assertTrue(loader instanceof BundleActionLoader);
			Action hello = twice("");
			hello.setJavaClassName("installed.Hello");
			// Hello returns "hello " followed by its first argument.
			assertEquals("hello you", hello.evaluate(Arrays.asList("you"), loader));
			Action hidden = twice("");
			hidden.setJavaClassName("hidden.Hidden");
			try {
				hidden.evaluate(Arrays.asList("you"), loader);
				fail();
			} catch (IllegalArgumentException e) {
				// A class held by a required bundle is rejected, and the message names both the
				// calling and the providing bundle.
				assertTrue(e.getMessage(), e.getMessage().startsWith("[com.acme.installed] invokes a [com.acme.provider] mia script"));
			}
			try {
				COMPILER.getActionLoader("com.acme.nowhere");
				fail();
			} catch (CompileException e) {
				// A symbolic name with no matching bundle or project gives a CompileException.
				assertEquals("Unable to create an action loader for com.acme.nowhere.", e.getMessage());
			}
			File metamodel = bundleFolder("com.acme.mm;singleton:=true", "");
			// The plugin.xml declares a generated_package extension, which marks this bundle as a
			// metamodel bundle and not the provider.
			Files.write(new File(metamodel, "plugin.xml").toPath(), ("<plugin><extension point=\"org.eclipse.emf.ecore.generated_package\">"
					+ "<package uri=\"http://acme/mm\" class=\"mm.MmPackage\"/></extension></plugin>").getBytes());
			Bundle metamodelBundle = context.installBundle("reference:" + metamodel.toURI());
			metamodelBundle.start();
			MetamodelRepository repository = RepositoryFactory.INSTANCE.createMetamodelRepository();
			assertTrue(repository.isMetamodelBundle(metamodelBundle));
			assertFalse(repository.isMetamodelBundle(providerBundle));
			metamodelBundle.uninstall();
		} finally {
			// The installed bundles are uninstalled even if an assertion fails.
			actionsBundle.uninstall();
			providerBundle.uninstall();
		}
	}

	@Test
	public void obsoleteFoldersAreTheOnesNoArtefactAccountsFor() throws Throwable {
		EclipseRuntime.run(getClass(), "obsoleteFolders");
	}

	public static void obsoleteFolders() throws Exception {
		IProject project = pluginProject("com.acme.scripts");
		// An artefact file named after a package keeps that package's generated folder.
		IFile artefact = project.getFile("com.acme.scripts.kept.msartefact");
		artefact.create(new ByteArrayInputStream(new byte[0]), true, null);
		project.getFile("com.acme.scripts.filtered.msartefact").create(new ByteArrayInputStream(new byte[0]), true, null);
		IFile kept = COMPILER.compileAction(twice("return word;"), "com.acme.scripts.kept", "g", project);
		IFile old = COMPILER.compileAction(twice("return word;"), "com.acme.scripts.old", "g", project);
		IFile filtered = COMPILER.compileAction(twice("return word;"), "com.acme.scripts.filtered", "g", project);
		// The filtered artefact is passed in the list, so its folder is reported as obsolete
		// despite its artefact; old has no artefact at all.
		List<IFolder> obsolete = COMPILER.getObsoleteActionFolders(project,
				Collections.<IResource>singletonList(project.getFile("com.acme.scripts.filtered.msartefact")));
		assertEquals(2, obsolete.size());
		assertTrue(obsolete.contains(old.getParent()));
		assertTrue(obsolete.contains(filtered.getParent()));
		assertFalse(obsolete.contains(kept.getParent()));
		// Even with an empty list, the folder with no artefact is still reported as obsolete.
		assertTrue(COMPILER.getObsoleteActionFolders(project, Collections.<IResource>emptyList()).contains(old.getParent()));
	}
}
