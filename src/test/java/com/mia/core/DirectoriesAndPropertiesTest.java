/*
 * Checks, inside a running Eclipse platform, that the directory helpers resolve from the
 * platform's install and state locations, and that a tool's properties merge a defaults file, a
 * user file and command-line values. Each @Test passes EclipseRuntime.run the name of a public
 * static method, and that method holds the assertions. The two static methods share nothing but
 * files on disk. ToolDirectories and ToolProperties fill in only the hooks the abstract classes
 * ask for. The properties run writes the defaults file, loads, changes values and saves, then
 * reloads fresh instances to see what was kept.
 */
package com.mia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.kernel.EclipseRuntime;

/** Runs inside the Eclipse runtime: the directories come from the platform. */
public class DirectoriesAndPropertiesTest {
	/** A tool's directories, as a tool subclass supplies them. */
	static class ToolDirectories extends AbstractDirectories {
		/**
		 * The tool's own folder sits under the studio install directory, so an install at /opt/mia
		 * gives /opt/mia/tool.
		 */
		public File getScriptorDirectory() {
			return new File(getMiaStudioDirectory(), "tool");
		}

		/**
		 * The release and the tool name both become path segments: the directories run expects the
		 * state location followed by 9.2/Mia-Generation.
		 */
		File toolUserData() {
			return getToolReleaseUserData(getMiaStudioUserData(), MIA_GENERATION_TOOL_NAME);
		}
	}

	/** A tool's properties, as a tool subclass supplies them. */
	static class ToolProperties extends AbstractProperties {
		/**
		 * getDirectories hands out this same instance, so the test reads getResources and
		 * toolUserData from the object the properties use.
		 */
		final ToolDirectories directories = new ToolDirectories();

		/**
		 * Copied into the command-line layer by loadCommandLineProperties, so entries must be set
		 * before load to count.
		 */
		final Properties commandLine = new Properties();

		protected void initializeRenamedProperties() {
		}

		/**
		 * Every entry goes through addCommandLineProperty; in the properties run,
		 * mia.distribution=Community arrives this way, since neither file sets it.
		 */
		protected void loadCommandLineProperties() {
			for (String name : commandLine.stringPropertyNames()) {
				addCommandLineProperty(name, commandLine.getProperty(name));
			}
		}

		protected File getMiaToolUserData() {
			return directories.toolUserData();
		}

		protected String getUserFileName() {
			return "tool.properties";
		}

		public AbstractDirectories getDirectories() {
			return directories;
		}

		/**
		 * The string form of value is stored, so a null value throws NullPointerException from
		 * toString.
		 */
		protected void addCommandLineProperty(String name, Object value) {
			getCommandLineProperties().setProperty(name, value.toString());
		}

		public File getLmDirectory() {
			return directories.getLm();
		}

		/**
		 * Gives the static test methods a package-visible way to call the inherited initialize,
		 * once per fresh instance.
		 */
		void load() {
			initialize();
		}
	}

	@Test
	public void directoriesComeFromThePlatform() throws Throwable {
		EclipseRuntime.run(getClass(), "directories");
	}

	public static void directories() throws Exception {
		// The platform install location as an absolute File, so that equals compares it with the
		// studio directory path for path.
		File install = new File(Platform.getInstallLocation().getURL().toURI()).getAbsoluteFile();
		ToolDirectories directories = new ToolDirectories();
		assertEquals(install, AbstractDirectories.getMiaStudioDirectory());
		assertEquals(new File(install, "licenses"), AbstractDirectories.getDefaultLm());
		assertEquals(new File(install, "common/resources"), directories.getResources());
		assertEquals(new File(install, "common/integrations"), directories.getIntegrations());
		// User data is expected to be the state location of the common core plugin.
		File userData = MiaCommonCorePlugin.getDefault().getStateLocation().toFile();
		assertEquals(userData, AbstractDirectories.getDefaultUserData());
		assertEquals(new File(userData, "9.2/Mia-Generation"), directories.toolUserData());

		// A minimal bundle folder holding only a manifest, installed with a reference: URL so that
		// OSGi reads it in place; once it is started, getResources moves from
		// install/common/resources to the resources folder inside it.
		File resourcesBundle = new File("target/bundles/com.mia.studio.common.resources");
		new File(resourcesBundle, "META-INF").mkdirs();
		Files.write(new File(resourcesBundle, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.mia.studio.common.resources\nBundle-Version: 1.0.0\n").getBytes());
		Bundle bundle = FrameworkUtil.getBundle(DirectoriesAndPropertiesTest.class).getBundleContext()
				.installBundle("reference:" + resourcesBundle.toURI());
		try {
			bundle.start();
			assertEquals(new File(resourcesBundle.getAbsoluteFile(), "resources"), directories.getResources());
		} finally {
			// Runs in finally, so the bundle is removed even when the assertion fails and
			// getResources stops finding it.
			bundle.uninstall();
		}
	}

	@Test
	public void propertiesLayerTheUserFileAndTheCommandLine() throws Throwable {
		EclipseRuntime.run(getClass(), "properties");
	}

	public static void properties() throws Exception {
		ToolProperties properties = new ToolProperties();
		// The defaults file lives in the resources directory under the same name that
		// getUserFileName gives the user file.
		File defaults = new File(properties.directories.getResources(), "tool.properties");
		defaults.getParentFile().mkdirs();
		// Three defaults: an edition, a log duration of 3 and an empty MagicDraw entry. The first
		// load reads the empty entry as enabled; the reloads below show that this holds only while
		// the installation is not yet recorded.
		Files.write(defaults.toPath(), "mia.edition=Developer\nmia.logs.lifeDuration=3\nmia.integration.MagicDraw=\n".getBytes());
		File userFile = new File(properties.getMiaToolUserData(), "tool.properties");
		// Deleted so that the first load sees only the defaults file and the command line.
		Files.deleteIfExists(userFile.toPath());
		properties.commandLine.setProperty("mia.distribution", "Community");
		properties.load();
		assertEquals("Developer", properties.getEdition());
		assertEquals("Community", properties.getDistribution());
		assertEquals(3, properties.getLogsLifeDuration());
		// No file sets the unit, so 6 is the value used when no layer gives one.
		assertEquals(6, properties.getLogsLifeDurationUnit());
		assertTrue(properties.getIntegratedWithMagicDraw());

		properties.setDistribution("Enterprise");
		properties.setLogsLifeDurationUnit(2);
		properties.setIntegratedWithMagicDraw(false);
		assertEquals("Enterprise", properties.getDistribution());
		assertFalse(properties.getIntegratedWithMagicDraw());
		// The user data folder is created before saving, so the folder is in place when
		// saveProperties writes to it.
		userFile.getParentFile().mkdirs();
		properties.saveProperties();
		List<String> lines = Files.readAllLines(userFile.toPath());
		// The first two lines of the saved file are header lines and are skipped. The rest are the
		// keys in sorted order, and the installation record joins the install path, with ':'
		// escaped as in properties files, to the defaults file's modification time with '|'.
		List<String> keys = lines.subList(2, lines.size());
		assertEquals(Arrays.asList("mia.distribution=Enterprise", "mia.edition=Developer", "mia.installation.dates="
				+ AbstractDirectories.getMiaStudioDirectory().getAbsolutePath().replace(":", "\\:") + "|" + defaults.lastModified(),
				"mia.integration.MagicDraw=", "mia.logs.lifeDuration=3", "mia.logs.lifeDurationUnit=2"), keys);

		// A fresh instance with an empty command line, so every value now comes from the two
		// files.
		ToolProperties reloaded = new ToolProperties();
		reloaded.load();
		assertEquals("Enterprise", reloaded.getDistribution());
		assertFalse("the installation is registered already: the default file no longer enables it",
				reloaded.getIntegratedWithMagicDraw());
		// Shifting the time by two seconds makes the recorded date differ, even where the file
		// system keeps times coarsely.
		assertTrue(defaults.setLastModified(defaults.lastModified() + 2000));
		reloaded = new ToolProperties();
		reloaded.load();
		assertTrue("a new default file counts as a new installation", reloaded.getIntegratedWithMagicDraw());
	}
}
