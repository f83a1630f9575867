/*
 * Exercises ActionCompiler. An Action carries imports, a name, a Java body, a return type and
 * typed parameters; compileAction turns it into a class in an output folder, and evaluate calls
 * that class with a positional argument list. The compiler is chosen by the process-wide system
 * property com.mia.core.compiler: unset, the assertions expect the Eclipse compiler's wording, and
 * "javac" selects javac, so each test that sets the property clears it in finally. Other tests
 * cover argument checks, error messages, reuse of compiled classes across compiler instances, name
 * lookup through imports, classpath handling and trimming of stack traces.
 */
package com.mia.core.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionCompilerTest {
	/**
	 * Each test gets fresh folders under a temporary root, which is deleted afterwards, so
	 * compiled classes never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The running JVM's home is used as the JDK for every compiler, and its parent folder is
	 * scanned for sibling JDKs.
	 */
	private final File jdk = new File(System.getProperty("java.home"));

	/**
	 * Compiled classes go to out and are loaded through this test's class loader.
	 */
	private ActionCompiler compiler(File out) {
		return ActionCompiler.newInstance(jdk, out, getClass().getClassLoader());
	}

	/**
	 * The shared action imports java.util.* and takes words (List) and then separator (String);
	 * evaluate's list must follow that order.
	 */
	private Action joinAction(ActionCompiler compiler, String body, Class<?> returnType) {
		ImportSet imports = compiler.newImport(Arrays.asList("java.util.*"));
		return new Action(imports, "join", body, returnType, Arrays.asList(new ActionParameter("words", List.class),
				new ActionParameter("separator", String.class)));
	}

	/**
	 * eclipse says whose error wording to expect: true for the default compiler, false for javac.
	 */
	private void compileAndEvaluate(boolean eclipse) throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		Action action = joinAction(compiler, "return String.join(separator, new ArrayList<String>(words));", String.class);
		compiler.compileAction(action, false);
		// Arguments [["a","b"], "-"] make String.join return "a-b".
		assertEquals("a-b", action.evaluate(Arrays.asList(Arrays.asList("a", "b"), "-")));
		try {
			// One argument for two parameters fails the count check, and the message quotes the
			// action's toString.
			action.evaluate(Arrays.asList("a"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Wrong number of parameters in call to \"" + action + "\"", e.getMessage());
		}
		try {
			// The right count, but a String in the List position: the message names the found and
			// the expected class.
			action.evaluate(Arrays.asList("a", "-"));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Found java.lang.String while expected java.util.List"));
		}

		// A Void return type with no parameter list: the body needs no return statement and
		// evaluate yields null.
		Action voidAction = new Action(compiler.newImport(Collections.emptyList()), "nothing", "int i = 0;", Void.class);
		compiler.compileAction(voidAction, false);
		assertNull(voidAction.evaluate(Collections.emptyList()));

		try {
			// A String action whose body never returns is rejected with exactly this message,
			// whichever compiler runs.
			compiler.compileAction(joinAction(compiler, "words.size();", String.class), false);
			fail();
		} catch (CompileException e) {
			assertEquals("No return statement found", e.getMessage());
		}
		try {
			// Only the Eclipse compiler's message has the undefined-method text and the quoted
			// hint, so under javac both contains checks must be false; with either compiler the
			// message must not begin with a dashed separator line.
			compiler.compileAction(joinAction(compiler, "return words.getString(\"x\");", String.class), false);
			fail();
		} catch (CompileException e) {
			assertEquals(e.getMessage(), eclipse, e.getMessage().contains("getString(String) is undefined"));
			assertEquals(e.getMessage(), eclipse, e.getMessage().contains("'manager.getString(YYY,XXX)'"));
			assertFalse(e.getMessage(), e.getMessage().startsWith("----------"));
		}
		try {
			// The error names the mistyped String but not the generated runAction wrapper, so the
			// message shows the problem in terms of the body.
			compiler.compileAction(joinAction(compiler, "int x = \"s\"; return null;", String.class), false);
			fail();
		} catch (CompileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("String"));
			assertFalse(e.getMessage(), e.getMessage().contains("runAction(java.lang.Object[] _action_parameters)"));
		}
	}

	@Test
	public void compilesAndEvaluatesWithTheEclipseCompiler() throws Exception {
		compileAndEvaluate(true);
	}

	@Test
	public void compilesAndEvaluatesWithJavac() throws Exception {
		// Selects javac for this test alone; the finally block returns later tests to the default
		// compiler.
		System.setProperty("com.mia.core.compiler", "javac");
		try {
			compileAndEvaluate(false);
		} finally {
			System.clearProperty("com.mia.core.compiler");
		}
	}

	@Test
	public void primitiveParametersTakeTheirWrapperValues() throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		// Example: "abc", 3 and an empty set give seen = {abc}, so 3 * 3 + 1 = 10; the int
		// parameter is passed as an Integer and the int result comes back boxed.
		Action action = new Action(compiler.newImport(Arrays.asList("java.util.*")), "count", "seen.add(word); return word.length() * times + seen.size();",
				int.class, Arrays.asList(new ActionParameter("word", String.class), new ActionParameter("times", int.class),
						new ActionParameter("seen", Set.class)));
		compiler.compileAction(action, false);
		assertEquals(10, action.evaluate(Arrays.asList("abc", 3, new HashSet<Object>())));
		try {
			// The String "3" is refused for the int parameter, and the expected type is reported
			// as the primitive int.
			action.evaluate(Arrays.asList("abc", "3", new HashSet<Object>()));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Found java.lang.String while expected int"));
		}
	}

	@Test
	public void javacOfEachJdkBesideThisOneCompilesForThisJvm() throws Exception {
		System.setProperty("com.mia.core.compiler", "javac");
		try {
			// Each sibling of java.home that has an executable bin/javac is used as a compiler
			// home; evaluate succeeds only if the class it compiled loads in this JVM.
			for (File home : jdk.getParentFile().listFiles()) {
				if (new File(home, "bin/javac").canExecute()) {
					ActionCompiler compiler = ActionCompiler.newInstance(home, tmp.newFolder(), getClass().getClassLoader());
					Action action = joinAction(compiler, "return separator;", String.class);
					compiler.compileAction(action, false);
					assertEquals(home.getName(), "-", action.evaluate(Arrays.asList(Collections.emptyList(), "-")));
				}
			}
		} finally {
			System.clearProperty("com.mia.core.compiler");
		}
	}

	@Test
	public void ambiguousTypeListsTheMatchingTypes() throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		// java.util.* and java.awt.* both declare List, so the simple name is ambiguous; the
		// message lists both candidates, in the order they are imported here.
		Action action = new Action(compiler.newImport(Arrays.asList("java.util.*", "java.awt.*")), "amb", "List l = null; return l;",
				Object.class);
		try {
			compiler.compileAction(action, false);
			fail();
		} catch (CompileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Matching types are :\njava.util.List\njava.awt.List"));
		}
	}

	@Test
	public void compiledClassesAreKept() throws Exception {
		File out = tmp.newFolder();
		// The first compiler writes both the generated source and the class into out.
		ActionCompiler first = compiler(out);
		Action action = joinAction(first, "return separator;", String.class);
		first.compileAction(action, false);
		File classFile = first.getCompiledActionClassFile(action);
		assertTrue(classFile.isFile());
		// getSource exposes the generated Java name, file and contents: the class file is that
		// name plus .class, the name equals getCompiledActionClassname for this body, and the
		// contents match the file on disk.
		JavaCompiler.Source source = first.getSource(action, false);
		assertEquals(classFile.getName(), source.getJavaName() + ".class");
		assertEquals(first.getCompiledActionClassname(action, action.getBody()), source.getJavaName());
		assertEquals(new String(Files.readAllBytes(source.getFile().toPath())), source.getContents());

		// A second compiler over the same folder and body, run after the source is deleted: it
		// still evaluates, writes no new source and leaves the class file's time unchanged, so it
		// loads the existing class instead of recompiling.
		long written = classFile.lastModified();
		Files.delete(source.getFile().toPath());
		ActionCompiler second = compiler(out);
		Action same = joinAction(second, "return separator;", String.class);
		second.compileAction(same, false);
		assertEquals("x", same.evaluate(Arrays.asList(Collections.emptyList(), "x")));
		assertFalse(source.getFile().exists());
		assertEquals(written, classFile.lastModified());
	}

	@Test
	public void classNamesCoverTheInheritedImports() throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		for (String imported : Arrays.asList("java.util", "java.sql")) {
			// The child import set adds nothing of its own and inherits the wildcard. The name and
			// body are the same in both rounds, so only the inherited imports tell them apart;
			// Date must resolve to java.util.Date and then to java.sql.Date, not to the first
			// round's class.
			ImportSet imports = compiler.newImport(compiler.newImport(Arrays.asList(imported + ".*")), Collections.emptyList());
			Action action = new Action(imports, "whichDate", "return Date.class.getName();", String.class);
			compiler.compileAction(action, false);
			assertEquals(imported + ".Date", action.evaluate(Collections.emptyList()));
		}
	}

	@Test
	public void findsClassesThroughImports() throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		ImportSet parent = compiler.newImport(Arrays.asList("java.util.*"));
		ImportSet child = compiler.newImport(parent, Arrays.asList("java.io.File"));
		// String resolves without any import, List through the parent's wildcard, File through the
		// child's single-type import, and the [] suffixes give array classes.
		assertSame(String.class, compiler.findClass("String", child));
		assertSame(List.class, compiler.findClass("List", child));
		assertSame(File.class, compiler.findClass("File", child));
		assertSame(List[].class, compiler.findClass("List[]", child));
		assertSame(String[][].class, compiler.findClass("String[][]", child));
		try {
			// A name that no import reaches throws ClassNotFoundException.
			compiler.findClass("Nowhere", child);
			fail();
		} catch (ClassNotFoundException expected) {
		}
	}

	@Test
	public void checkClassPathAddsTheJarsOfADirectoryOnce() throws Exception {
		File src = tmp.newFolder("src");
		File lib = tmp.newFolder("lib");
		File java = new File(src, "Greeter.java");
		Files.write(java.toPath(), "public class Greeter { public static String hi() { return \"hi\"; } }".getBytes());
		// Exit code 0 from the system compiler means Greeter.class now sits beside its source in
		// src.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), java.getPath()));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(new File(lib, "greeter.jar").toPath()))) {
			jar.putNextEntry(new ZipEntry("Greeter.class"));
			jar.write(Files.readAllBytes(new File(src, "Greeter.class").toPath()));
		}
		// This loader lets evaluate load Greeter at run time; the compiler must still find it on
		// its own classpath.
		java.net.URLClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] { new File(lib, "greeter.jar").toURI().toURL() },
				getClass().getClassLoader());
		ActionCompiler compiler = ActionCompiler.newInstance(jdk, tmp.newFolder(), loader);
		// Called twice on the same folder, yet the classpath ends up with a single entry, the jar
		// found inside lib.
		compiler.checkClassPath(lib);
		compiler.checkClassPath(lib);
		assertEquals(1, compiler.getClasspath().getFiles().length);
		Action action = new Action(compiler.newImport(Collections.emptyList()), "greet", "return Greeter.hi();", String.class);
		compiler.compileAction(action, false);
		assertEquals("hi", action.evaluate(Collections.emptyList()));

		// The second compiler gets an empty jar and the src folder directly; Greeter.class is
		// found in the folder, and the empty jar supplies nothing.
		ActionCompiler byFolder = ActionCompiler.newInstance(jdk, tmp.newFolder(), loader);
		new JarOutputStream(Files.newOutputStream(new File(tmp.getRoot(), "src.jar").toPath())).close();
		byFolder.getClasspath().add(new File(tmp.getRoot(), "src.jar"));
		byFolder.getClasspath().add(src);
		Action greet = new Action(byFolder.newImport(Collections.emptyList()), "greet", "return Greeter.hi();", String.class);
		byFolder.compileAction(greet, false);
		assertEquals("hi", greet.evaluate(Collections.emptyList()));
	}

	@Test
	public void stackTraceStopsBeforeTheInternalFrames() throws Exception {
		ActionCompiler compiler = compiler(tmp.newFolder());
		// Integer.valueOf("boom") throws NumberFormatException, and the catch below shows it
		// leaves evaluate as that type.
		Action action = new Action(compiler.newImport(Collections.emptyList()), "boom",
				"return Integer.valueOf(\"boom\");", Object.class);
		compiler.compileAction(action, false);
		try {
			action.evaluate(Collections.emptyList());
			fail();
		} catch (NumberFormatException e) {
			// The filtered message starts with the exception text and keeps the Integer.valueOf
			// frame, but leaves out every frame that mentions CompiledAction.
			String message = compiler.createStackTrace(e).getCauseFilteredMessage();
			assertTrue(message, message.startsWith("java.lang.NumberFormatException: For input string: \"boom\""));
			assertTrue(message, message.contains("Integer.valueOf"));
			assertFalse(message, message.contains("CompiledAction"));
		}
	}
}
