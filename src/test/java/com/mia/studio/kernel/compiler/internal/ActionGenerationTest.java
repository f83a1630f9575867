/*
 * Generates Java source for actions through DefaultActionCompiler, compiles it with the system
 * Java compiler into temporary folders, and loads and evaluates the resulting classes through
 * several action loaders. The repeat helper builds a three-parameter action, generate writes its
 * source to memory and collects the reported CompileExceptions, and compile writes that source
 * under gen/pkg and runs javac against the test's own class path. Further tests cover missing
 * return statements, locating the user code region, class and package naming, and the class
 * loading utilities over folders, jars and manifests. One of these tests runs inside the Eclipse
 * runtime.
 */
package com.mia.studio.kernel.compiler.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionIType;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.ActionParameterIType;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.CompiledAction;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.IActionLoader;
import com.mia.studio.kernel.compiler.IClassLoaderAdapter;
import com.mia.studio.kernel.compiler.internal.classloading.ClassLoaderUtils;
import com.mia.studio.kernel.compiler.internal.classloading.ClassPathFilter;
import com.mia.studio.kernel.compiler.internal.classloading.DefaultClassReference;
import com.mia.studio.kernel.compiler.internal.classloading.DirectoryClassLoader;
import com.mia.studio.kernel.compiler.internal.classloading.FolderClassExclusionFilter;
import com.mia.studio.kernel.compiler.internal.classloading.FolderLookupClassLoader;
import com.mia.studio.kernel.compiler.internal.classloading.IClassReference;
import com.mia.studio.kernel.compiler.internal.classloading.ProvidedClassReference;

public class ActionGenerationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The singleton is shared by every test, so any setting changed on it, such as the short
	 * package name flag, must be restored afterwards, as the finally block in
	 * namesPackagesAndClasses does.
	 */
	private final DefaultActionCompiler compiler = (DefaultActionCompiler) IActionCompiler.INSTANCE;

	/**
	 * Builds an action named repeat that imports java.util.* and has the parameters word (String),
	 * count (int) and all, whose type is given as the text java.util.List<String>; the return type
	 * is also set as text.
	 */
	private Action repeat(String body, String returnType) {
		Action action = new Action(compiler.newImport(Arrays.asList("java.util.*")), "repeat", body, null,
				Arrays.asList(new ActionParameter("word", String.class), new ActionParameter("count", int.class),
						new ActionParameter("all", "java.util.List<String>")));
		action.setReturnType(returnType);
		return action;
	}

	/**
	 * Writes the generated class for package gen.pkg into memory as UTF-8, adds every
	 * CompileException the generator returns to errors, and returns the source so tests can
	 * inspect it or pass it to compile.
	 */
	private String generate(Action action, String className, List<CompileException> errors, boolean lineByLine) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		errors.addAll(DefaultActionCompiler.generateCompiledActionBody(out, action, "gen.pkg", className, false, lineByLine, "UTF-8"));
		return out.toString("UTF-8");
	}

	/** Compiles generated sources the way the workspace builder would, into a folder. */
	private File compile(String className, String source) throws Exception {
		File dir = tmp.newFolder();
		// The path mirrors the package gen.pkg, so javac's -d option places the class file where a
		// class loader rooted at dir will find it.
		File java = new File(dir, "gen/pkg/" + className + ".java");
		java.getParentFile().mkdirs();
		Files.write(java.toPath(), source.getBytes("UTF-8"));
		// A result of 0 means javac succeeded; the test's class path lets generated code resolve
		// kernel types such as CompiledAction, and -nowarn keeps warnings out of the output.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
				"-d", dir.getPath(), java.getPath()));
		return dir;
	}

	@Test
	public void generatesCompilesLoadsAndEvaluates() throws Exception {
		// The body starts directly with its first statement and contains a blank line, so the user
		// code region found below must begin exactly at "StringBuilder b".
		Action action = repeat("StringBuilder b = new StringBuilder();\n\n for (int i = 0; i < count; i++) b.append(word);\n all.add(b.toString());\n return b.toString();", "String");
		List<CompileException> errors = new java.util.ArrayList<CompileException>();
		String source = generate(action, "Repeat", errors, false);
		assertTrue(errors.isEmpty());
		assertTrue(source, source.contains("implements " + CompiledAction.class.getName()));
		assertTrue(source, source.contains("public Repeat()"));
		// The generic parameter keeps its declared text but is checked against the raw
		// java.util.List class, since a Class literal cannot carry type arguments; index 2 is its
		// position in the argument array.
		assertTrue(source, source.contains("java.util.List<String> all  = // NOPMD\n\t\t\t __check_arg__(java.util.List.class, _action_parameters[2]);"));
		int[] region = { -1, -1 };
		// findUserCodeRegion fills region[0] with the offset where the user's body begins in the
		// generated source.
		DefaultActionCompiler.findUserCodeRegion(source, region);
		assertTrue(source.substring(region[0]).startsWith("StringBuilder b"));

		// The parent loader sees the compiled Repeat class and delegates everything else to the
		// test's loader, so CompiledAction and Action are the same classes on both sides.
		URLClassLoader parent = new URLClassLoader(new URL[] { compile("Repeat", source).toURI().toURL() }, getClass().getClassLoader());
		// createCompiledAction is called with an empty package and group; the class name it
		// assigns is then replaced by the one actually compiled here.
		compiler.createCompiledAction(action, "", "", null, false);
		action.setJavaClassName("gen.pkg.Repeat");
		IActionLoader loader = compiler.createActionLoader(parent, false, null);
		List<String> all = new java.util.ArrayList<String>();
		// With word "ab" and count 2 the body appends "ab" twice, returns "abab" and also adds it
		// to all, which the next line checks.
		assertEquals("abab", action.evaluate(Arrays.asList("ab", 2, all), loader));
		assertEquals(Arrays.asList("abab"), all);
		// An ActionIType with an empty body but bound to the same class and loader evaluates
		// through the compiled Repeat, with arguments given either as a list or as an array.
		ActionIType typed = new ActionIType(action.getImportSet(), "repeat", "", null, action.getParameters());
		typed.setJavaClassName("gen.pkg.Repeat");
		typed.setActionLoader(loader);
		assertEquals("cc", typed.evaluate(Arrays.asList("c", 2, all)));
		assertEquals("dd", typed.evaluate(new Object[] { "d", 2, all }));
		// Two ActionParameterIType values with the same name and a null type collapse to one entry
		// in a HashSet, so equals and hashCode treat them as equal.
		assertEquals(1, new HashSet<Object>(Arrays.asList(new ActionParameterIType("word", null), new ActionParameterIType("word", null))).size());
		try {
			// Only two arguments for three parameters are rejected before the compiled code runs.
			action.evaluate(Arrays.asList("ab", 2), loader);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Wrong number of parameters in call to ''repeat''", e.getMessage());
		}
		try {
			// The string "2" passed for the int parameter count is rejected, and the message names
			// both the found and the expected type.
			action.evaluate(Arrays.asList("ab", "2", all), loader);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Bad parameter type in call to ''repeat''. Found java.lang.String while expected int", e.getMessage());
		}

		// A one-element array serves as a mutable counter that the anonymous loader below can
		// update.
		final int[] loads = { 0 };
		// Overriding loadAction counts how often this loader, created with its flag set to true,
		// loads an action.
		IActionLoader hot = new ClassLoaderActionLoader(parent, true, null) {
			public void loadAction(Action loaded) {
				loads[0]++;
				super.loadAction(loaded);
			}
		};
		// The body is empty, but the action is bound to the precompiled Repeat class, so that
		// class computes the result: "x" with count 1 gives "x".
		Action other = repeat("", "String");
		other.setJavaClassName("gen.pkg.Repeat");
		assertEquals("x", other.evaluate(Arrays.asList("x", 1, all), hot));
		assertEquals("y", other.evaluate(Arrays.asList("y", 1, all), hot));
		// Two evaluations cause two loads, which shows that this loader does not keep the action
		// loaded between calls.
		assertEquals("hot loading unloads the action after each call", 2, loads[0]);

		Action missing = repeat("", "String");
		// No class of this name exists, so evaluation fails with an IllegalArgumentException that
		// names both the action and the class.
		missing.setJavaClassName("gen.pkg.Missing");
		try {
			missing.evaluate(Arrays.asList("x", 1, all), loader);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unable to load action repeat : gen.pkg.Missing", e.getMessage());
		}

		final ClassLoader[] adapted = { null };
		// The adapter records the class loader it is handed and returns parent, the only loader
		// here that can see Repeat.
		IActionLoader adapting = compiler.createActionLoader(getClass().getClassLoader(), false, classLoader -> {
			adapted[0] = classLoader;
			return parent;
		});
		// ForeignLoader defines its own copies of CompiledAction and ForeignAction, so the
		// action's class comes from a loader other than the test's.
		ClassLoader foreign = new ForeignLoader(getClass().getClassLoader());
		// The cast to Action succeeds because ForeignLoader delegates Action itself to the test's
		// loader.
		Action foreignAction = (Action) foreign.loadClass(ForeignAction.class.getName()).getConstructor().newInstance();
		foreignAction.setJavaClassName("gen.pkg.Repeat");
		assertEquals("ab", foreignAction.evaluate(Arrays.asList("ab", 1, all), adapting));
		// The adapter was handed the loader of the action's own class, not the loader the action
		// loader was created with.
		assertSame(foreign, adapted[0]);

		// This action has no parameters and returns the class loader of its generated class, which
		// shows which loader defined it.
		Action where = new Action(compiler.newImport(Collections.<String>emptyList()), "where", "return getClass().getClassLoader();");
		URL whereFolder = compile("Where", generate(where, "Where", errors, false)).toURI().toURL();
		where.setJavaClassName("gen.pkg.Where");
		ClassLoader whereLoader = new URLClassLoader(new URL[] { whereFolder }, getClass().getClassLoader());
		// Each call builds a fresh URLClassLoader over Where's folder and Repeat's folder, so
		// every renewal yields a new loader that can see both classes.
		IClassLoaderAdapter renewing = classLoader -> new URLClassLoader(new URL[] { whereFolder, parent.getURLs()[0] }, getClass().getClassLoader());
		// Both loader implementations are put through the same unload-and-reload sequence.
		for (IActionLoader reloading : Arrays.asList(compiler.createActionLoader(whereLoader, false, renewing), new DefaultActionLoader(whereLoader, false, renewing))) {
			// Before any unloading, Where is loaded through whereLoader itself.
			assertSame(whereLoader, where.evaluate(Collections.emptyList(), reloading));
			reloading.unloadAction(where);
			reloading.unloadAction(foreignAction);
			// whereLoader cannot see Repeat, so this call succeeds only if the loader has switched
			// to a renewed loader from the adapter.
			foreignAction.evaluate(Arrays.asList("ab", 1, all), reloading);
			assertNotSame("a new class loader loads the actions anew", whereLoader, where.evaluate(Collections.emptyList(), reloading));
			// The same Action object is reused in the next iteration, so it is unloaded again
			// before the other loader kind starts.
			reloading.unloadAction(where);
		}
	}

	/** An action whose class loader defines a CompiledAction type of its own. */
	public static class ForeignAction extends Action {
		/**
		 * A public no-argument constructor is needed for the reflective
		 * getConstructor().newInstance() call in the first test.
		 */
		public ForeignAction() {
			super(null, "foreign", "");
		}
	}

	private static class ForeignLoader extends ClassLoader {
		ForeignLoader(ClassLoader parent) {
			super(parent);
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// All other names follow normal parent delegation, so only these two classes are
			// duplicated.
			if (!name.equals(CompiledAction.class.getName()) && !name.equals(ForeignAction.class.getName())) {
				return super.loadClass(name, resolve);
			}
			// Reusing a class this loader has already defined avoids a second defineClass call for
			// the same name.
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				// The bytes are read from the parent's copy of the class file, so the resulting
				// class has the same content but a different defining loader.
				try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					loaded = defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			return loaded;
		}
	}

	@Test
	public void missingReturnsAreReportedOrAdded() throws Exception {
		List<CompileException> errors = new java.util.ArrayList<CompileException>();
		// The body has no return statement while the return type is String, so exactly one error
		// is expected.
		String source = generate(repeat("word.length();", "String"), "NoReturn", errors, false);
		assertEquals(1, errors.size());
		assertEquals("No return statement found : gen.pkg.NoReturn", errors.get(0).getMessage());
		// Line numbers are 1-based: the 0-based index of the user's line in the split source, plus
		// one.
		assertEquals(Arrays.asList(source.split("\n")).indexOf("word.length();") + 1, errors.get(0).getLineNumber());
		// The reported offset points just past the newline that ends the user's last line.
		assertEquals(source.indexOf("word.length();\n") + "word.length();\n".length(), errors.get(0).getOffset());

		errors.clear();
		// With return type Void a missing return is not an error; "return null;" is appended after
		// the user's code instead.
		String voidSource = generate(repeat("\n\nword.length();\n", "Void"), "Nothing", errors, true);
		assertTrue(errors.isEmpty());
		assertTrue(voidSource, voidSource.contains("{\n\nword.length(); // NOPMD\n\t\treturn null;"));
		// Compiling the output confirms that the appended return produces valid Java.
		compile("Nothing", voidSource);

		GeneratedCodeStream stream = new GeneratedCodeStream(new ByteArrayOutputStream(), false, "UTF-8");
		stream.print("a\nb\n");
		stream.write('\n');
		assertEquals(3, stream.getLine());
	}

	@Test
	public void userCodeRegionOfAnActionWithoutParameters() throws Exception {
		// This four-argument constructor gives the action no parameters, so no parameter
		// declarations precede the user code.
		Action action = new Action(compiler.newImport(Arrays.asList("java.util.*")), "noparam", "int i = 0;\nreturn i;", Integer.class);
		String source = generate(action, "NoParam", new java.util.ArrayList<CompileException>(), false);
		int[] offsets = { -1, -1 };
		DefaultActionCompiler.findUserCodeRegion(source, offsets);
		// Even without parameter declarations, the region must start exactly at the first user
		// statement.
		assertEquals(source.indexOf("int i = 0;"), offsets[0]);
	}

	@Test
	public void namesPackagesAndClasses() throws Exception {
		// The group "g:h" appears with its colon turned into "__", followed by the action name and
		// the parameter count, and then a further suffix.
		String name = DefaultActionCompiler.getActionJavaClassSimpleName("run", 2, "g:h");
		assertTrue(name, name.startsWith("g__h__run_2_"));
		// The same inputs give the same name, so a generated file can be found again.
		assertEquals(name, DefaultActionCompiler.getActionJavaClassSimpleName("run", 2, "g:h"));
		// "a.b" and "a-b" must not collide, so the name is more than the characters with the
		// separators replaced.
		assertFalse(DefaultActionCompiler.getActionJavaClassSimpleName("a.b", 0, "").equals(
				DefaultActionCompiler.getActionJavaClassSimpleName("a-b", 0, "")));
		// A '-', which is not allowed in a Java identifier, becomes '_'.
		assertEquals("com.acme.my_tool", compiler.getJavaPackageName("com.acme.my-tool", true));
		StringBuilder longName = new StringBuilder("com");
		// Appends segments until the name is longer than MAX_PACKAGE_PATH_LENGTH, then adds a
		// final segment.
		while (longName.length() <= DefaultActionCompiler.MAX_PACKAGE_PATH_LENGTH) {
			longName.append(".segment");
		}
		longName.append(".last");
		// With short names off, even an overlong name is returned unchanged.
		assertEquals(longName.toString(), compiler.getJavaPackageName(longName.toString(), true));
		compiler.setUseShortPackageName(true);
		try {
			String shortened = compiler.getJavaPackageName(longName.toString(), true);
			// With short names on, every segment but the last is cut to its first letter, e.g.
			// "com.segment...segment.last" becomes "c.s....s.last".
			assertTrue(shortened, shortened.startsWith("c.s.s.") && shortened.endsWith(".s.last"));
		} finally {
			compiler.setUseShortPackageName(false);
		}

		Action action = repeat("return word;", "String");
		compiler.createCompiledAction(action, "com.acme.tool", "grp", null, false);
		// The class name is the package followed by the simple name for repeat with its three
		// parameters and the group.
		assertEquals("com.acme.tool." + DefaultActionCompiler.getActionJavaClassSimpleName("repeat", 3, "grp"), action.getJavaClassName());
		// Imports are kept in the order given.
		assertEquals(Arrays.asList("java.util.*", "java.io.File"),
				compiler.newImport(Arrays.asList("java.util.*", "java.io.File")).getImports());

		try {
			Integer.parseInt("x");
		} catch (NumberFormatException e) {
			// The filtered message begins with the exception's class name.
			assertTrue(compiler.createStackTrace(e).getCauseFilteredMessage().startsWith("java.lang.NumberFormatException"));
		}
	}

	@Test
	public void classLoadersOverFoldersAndJars() throws Throwable {
		// The static method is named here as a string, so renaming classLoaders requires changing
		// this argument as well.
		com.mia.studio.kernel.EclipseRuntime.run(getClass(), "classLoaders");
	}

	/** Inside the runtime: the loaders ask the platform whether it is in debug mode. */
	public static void classLoaders() throws Exception {
		// A static method cannot rely on the JUnit rule, so it creates the temporary folder itself
		// and deletes it in the finally block.
		ActionGenerationTest test = new ActionGenerationTest();
		test.tmp.create();
		try {
			File folder = test.compile("Helper", "package gen.pkg; public class Helper {}");
			ClassLoader parent = ActionGenerationTest.class.getClassLoader();
			ClassLoader byFolder = ClassLoaderUtils.createClassLoader("id", Arrays.asList(folder.toURI().toURL()), parent);
			assertEquals("gen.pkg.Helper", byFolder.loadClass("gen.pkg.Helper").getName());
			// Kernel types still come from the parent, so Action resolves to the same class
			// object.
			assertSame(Action.class, byFolder.loadClass(Action.class.getName()));
			ClassLoader lookup = ClassLoaderUtils.createFolderLookupClassLoader("id", Arrays.asList(folder), parent);
			// Loading the same name twice returns the same Class object.
			assertSame(lookup.loadClass("gen.pkg.Helper"), lookup.loadClass("gen.pkg.Helper"));
			// Given a loader that is already a folder lookup loader, createClassLoader returns
			// that loader as it is.
			assertSame(lookup, ClassLoaderUtils.createClassLoader("id", lookup));
			File jar = new File(test.tmp.getRoot(), "helper.jar");
			try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
				out.putNextEntry(new ZipEntry("gen/pkg/Helper.class"));
				out.write(Files.readAllBytes(new File(folder, "gen/pkg/Helper.class").toPath()));
			}
			// A jar URL with a null parent still loads the class.
			ClassLoader byJar = ClassLoaderUtils.createClassLoader("id", Arrays.asList(jar.toURI().toURL()), null);
			assertEquals("gen.pkg.Helper", byJar.loadClass("gen.pkg.Helper").getName());

			List<File> classes = Arrays.asList(test.compile("Helper", "package gen.classes; public class Helper {}"));
			assertEquals("gen.classes.Helper", new DirectoryClassLoader(classes, new ClassLoader(parent) {
			}).loadClass("gen.classes.Helper").getName());
			assertEquals("gen.classes.Helper", new FolderLookupClassLoader(classes, new ClassLoader(parent) {
			}).loadClass("gen.classes.Helper").getName());
			// Both filters reject a class that exists in the given folders.
			assertFalse(new ClassPathFilter(classes).accept("gen.classes.Helper"));
			assertFalse(new FolderClassExclusionFilter(classes).accept("gen.classes.Helper"));
		} finally {
			test.tmp.delete();
		}
	}

	@Test
	public void classLoadingHelpers() throws Exception {
		File folder = compile("Helper", "package gen.pkg; public class Helper {}");

		File jar = new File(tmp.getRoot(), "bundle.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// The symbolic name carries a singleton directive, which the helpers must strip to return
		// only "com.acme.b".
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "com.acme.b;singleton:=true");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), manifest)) {
			out.putNextEntry(new ZipEntry("gen/pkg/Helper.class"));
			out.write(Files.readAllBytes(new File(folder, "gen/pkg/Helper.class").toPath()));
		}
		assertEquals("com.acme.b", ClassLoaderUtils.getBundleSymbolicNameFromJar(jar));
		assertEquals("com.acme.b", ClassLoaderUtils.getBundleSymbolicNameFromManifest(manifest));
		// The same manifest is written into the class folder so it can also be found by directory
		// lookup.
		new File(folder, "META-INF").mkdir();
		try (java.io.OutputStream out = Files.newOutputStream(new File(folder, "META-INF/MANIFEST.MF").toPath())) {
			manifest.write(out);
		}
		assertEquals("com.acme.b", ClassLoaderUtils.getBundleSymbolicNameFromDirectory(folder));
		// A folder with no manifest gives null.
		assertNull(ClassLoaderUtils.getBundleSymbolicNameFromDirectory(tmp.newFolder()));

		ClassLoader plain = new ClassLoader(getClass().getClassLoader()) {
		};
		byte[] bytes = Files.readAllBytes(new File(folder, "gen/pkg/Helper.class").toPath());
		// The helper defines the class directly in the plain loader, which becomes its defining
		// loader.
		Class<?> defined = ClassLoaderUtils.defineClass(plain, "gen.pkg.Helper", bytes, 0, bytes.length);
		assertSame(plain, defined.getClassLoader());
		ClassLoaderUtils.resolveClass(plain, defined);
		assertSame(defined, ClassLoaderUtils.findLoadedClass(plain, "gen.pkg.Helper"));
		assertSame(defined, ClassLoaderUtils.loadClass(plain, "gen.pkg.Helper", true));
		// Defining the same name a second time in the same loader returns null rather than
		// throwing.
		assertNull(ClassLoaderUtils.defineClass(plain, "gen.pkg.Helper", bytes, 0, bytes.length));
		try {
			ClassLoaderUtils.findClass(plain, "gen.pkg.Nowhere");
			fail();
		} catch (ClassNotFoundException expected) {
		}
		assertSame(String[].class, ClassLoaderUtils.createArrayClass(String.class));
		assertEquals("java.lang.String[][]", ClassLoaderUtils.getTypeName(String[][].class));

		// This copy of CompiledAction is a different class object from the one the anonymous
		// instance below implements.
		Class<?> foreignCompiledAction = new ForeignLoader(getClass().getClassLoader()).loadClass(CompiledAction.class.getName());
		CompiledAction compiled = new CompiledAction() {
			public Object evaluate(Object[] arguments) {
				return null;
			}
		};
		// isInstance is true even though compiled implements the test loader's CompiledAction
		// rather than this foreign copy.
		assertTrue(new ProvidedClassReference("CompiledAction", (name, imports) -> foreignCompiledAction, null).isInstance(compiled));
		IClassReference byName = new ProvidedClassReference("CompiledAction", (name, imports) -> foreignCompiledAction, null);
		assertTrue(byName.isAssignableFrom(new DefaultClassReference(compiled.getClass())));
		Class<?> foreignAction = new ForeignLoader(getClass().getClassLoader()).loadClass(ForeignAction.class.getName());
		// A plain Action is not a ForeignAction, so the check is false.
		assertFalse(new ProvidedClassReference("ForeignAction", (name, imports) -> foreignAction, null).isInstance(new Action(null, "plain", "")));
	}
}
