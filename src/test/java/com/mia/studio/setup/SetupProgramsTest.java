/*
 * Runs MIASetUpFinalizer and MIAUninstaller as child java processes, each with a temporary folder
 * as its working directory, and checks their exit codes and the files they leave there. The
 * finalizer test builds a small install tree of plugin and generator folders, then expects the
 * program to leave the ini untouched without mia.directory and to append launcher paths to it when
 * mia.directory is given. The uninstaller test expects a three-line log only when mia.debug is
 * true.
 */
package com.mia.studio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Both programs call System.exit: each runs in a JVM of its own. */
public class SetupProgramsTest {
	private static final String SEP = System.lineSeparator();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Starts the same java binary with the same classpath as the test. The -D options go before
	 * the class name so that they become system properties of the child rather than program
	 * arguments. waitFor returns the child's exit code, and inheritIO passes its output through to
	 * the test output.
	 */
	private int run(File dir, Class<?> main, String... properties) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(properties));
		command.add(main.getName());
		return new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor();
	}

	/**
	 * Creates any missing parent folders, then writes the content in the platform's default
	 * charset.
	 */
	private File file(File dir, String name, String content) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	@Test
	public void finalizerAppendsTheLatestLaunchersToTheIni() throws Exception {
		File root = tmp.getRoot();
		File mia = new File(root, "Mia");
		// Backslashes separate folders only on Windows; elsewhere they are ordinary characters
		// inside one name.
		File plugins = new File(mia, "common\\plugins\\");
		File ini = file(new File(plugins, "com.mia.studio.common.resources_1.0.0"), "resources\\MIAGeneration.ini", "a=b");
		// The test expects the ini in the unpacked 1.0.0 folder to change even though this 2.0.0
		// jar is present.
		file(plugins, "com.mia.studio.common.resources_2.0.0.jar", "");
		File generators = new File(root, "Generators\\uml21");
		// Only new.lnc from Gen is expected in the result, so 1.10.0 must rank above 1.9.965. A
		// text comparison would place "1.9" after "1.10".
		file(new File(generators, "Gen/Gen v1.2.3"), "old.lnc", "");
		file(new File(generators, "Gen/Gen v1.9.965"), "older.lnc", "");
		File newest = file(new File(generators, "Gen/Gen v1.10.0"), "new.lnc", "");
		File plain = file(new File(generators, "Other"), "plain.lnc", "");

		// Without mia.directory the test expects exit code 0 and an unchanged ini.
		assertEquals(0, run(root, MIASetUpFinalizer.class));
		assertEquals("a=b", new String(Files.readAllBytes(ini.toPath())));

		assertEquals(0, run(root, MIASetUpFinalizer.class, "-Dmia.directory=" + mia));
		// Each path is followed by ';', and plain.lnc from the unversioned folder comes first.
		String appended = SEP + "mia.recent.visibleLauncherFiles=" + plain.getAbsolutePath() + ";" + newest.getAbsolutePath() + ";";
		// Backslashes are expected doubled in the file.
		assertEquals("a=b" + SEP + appended.replace("\\", "\\\\"), new String(Files.readAllBytes(ini.toPath())));
		assertFalse(new File(root, "c:\\Temp\\MIASetUpFinalizer.log").exists());
	}

	@Test
	public void uninstallerLogsOnlyInDebugMode() throws Exception {
		File log = new File(tmp.getRoot(), "c:\\Temp\\MIASetUpFinalizer.log");
		assertEquals(0, run(tmp.getRoot(), MIAUninstaller.class, "-Dmia.directory=/opt/mia"));
		assertFalse(log.exists());
		assertEquals(0, run(tmp.getRoot(), MIAUninstaller.class, "-Dmia.directory=/opt/mia", "-Dmia.debug=true"));
		String content = new String(Files.readAllBytes(log.toPath()));
		// Splitting on the line separator must give the START line, the mia.directory line and the
		// END line.
		assertEquals(content, 3, content.split(SEP).length);
		// Only the "START " prefix is checked, because the rest of the first line is not fixed.
		assertEquals("START ", content.substring(0, 6));
		// END ends with "\n" rather than the platform separator.
		assertEquals(SEP + "mia.directory /opt/mia" + SEP + "END\n", content.substring(content.indexOf(SEP)));
	}
}
