/*
 * Tests for the metamodel and connector configurations, which find resources in a folder, a jar,
 * the class path or a subfolder, and which create class loaders when activated. They also cover
 * factory names, IDs, extensions and kinds, and the logging and abort handling of
 * DefaultModelContext. Helpers build one-entry jars and compile empty classes with the system Java
 * compiler, so a JDK is needed. They also count open file descriptors through /proc/self/fd, which
 * exists only on Linux.
 */
package com.mia.internal.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.core.console.Console;
import com.mia.core.console.StringConsole;
import com.mia.core.model.AbstractConnectorFactory;
import com.mia.core.model.ConfigurationLoader;
import com.mia.core.model.FactoryID;
import com.mia.core.model.FactoryKind;
import com.mia.core.model.MetaModelFactory;
import com.mia.core.model.io.DefaultLogConsole;
import com.mia.core.model.io.DefaultModelContext;
import com.mia.internal.core.metamodel.DefinitionMetaModelFactory;
import com.mia.internal.core.migratedmodel.DefaultMigratedMetaModelFactory;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.Log;

public class ModelFactoryTest {
	private static final String SEP = System.lineSeparator();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the stream to its end and always closes it, so no test leaves a jar entry open.
	 */
	private static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes());
		}
	}

	private File jar(File dir, String name, String entry, byte[] content) throws Exception {
		File jar = new File(dir, name);
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
		return jar;
	}

	/**
	 * Writes an empty public class into a fresh temporary folder and compiles it there, with exit
	 * code 0 meaning success. It returns the bytes of the .class file.
	 */
	private byte[] compiledClass(String name) throws Exception {
		File src = tmp.newFolder();
		File java = new File(src, name + ".java");
		Files.write(java.toPath(), ("public class " + name + " {}").getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), java.getPath()));
		return Files.readAllBytes(new File(src, name + ".class").toPath());
	}

	/** How many of this process's file descriptors are open on the file (Linux). */
	private static long openHandles(File file) throws Exception {
		// Descriptor links point at real paths, so the file is resolved the same way first. A
		// descriptor that closes between listing and reading, such as the one used by the listing
		// itself, throws IOException and is counted as no match.
		Path real = file.toPath().toRealPath();
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptors.filter(descriptor -> {
				try {
					return Files.readSymbolicLink(descriptor).equals(real);
				} catch (IOException closed) {
					return false;
				}
			}).count();
		}
	}

	private ConfigurationLoader loader() {
		// A loader with no URLs, whose parent is the test's class loader.
		return new ConfigurationLoader(new File[0], getClass().getClassLoader());
	}

	@Test
	public void configurationsFindTheirResources() throws Exception {
		File dir = tmp.newFolder("mm");
		Files.write(new File(dir, "model.txt").toPath(), "in folder".getBytes());
		DirectoryMetaModelConfiguration directory = new DirectoryMetaModelConfiguration(loader(), dir);
		// Names resolve against the configuration's folder, and a missing name throws
		// FileNotFoundException.
		assertEquals(new File(dir, "model.txt"), directory.getResourceFile("model.txt"));
		assertEquals("in folder", read(directory.getResourceStream("model.txt")));
		assertEquals("in folder", read((InputStream) directory.getResourceStreams("model.txt").next()));
		try {
			directory.getResourceStream("missing.txt");
			fail();
		} catch (FileNotFoundException expected) {
		}

		File jarFile = jar(dir, "lib.jar", "Loaded.class", compiledClass("Loaded"));
		JarMetaModelConfiguration jarConfiguration = new JarMetaModelConfiguration(loader(), dir, jarFile);
		// A missing entry gives an empty iterator from getResourceStreams, but getResourceStream
		// throws instead.
		assertFalse(jarConfiguration.getResourceStreams("nothing").hasNext());
		try {
			jarConfiguration.getResourceStream("nothing");
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertTrue(read(jarConfiguration.getResourceStream("Loaded.class")).length() > 0);
		// After the entry has been read, no descriptor stays open on the jar.
		assertEquals("no jar stays open", 0, openHandles(jarFile));
		// A second activate adds no second URL, so the loader still holds exactly the one jar.
		jarConfiguration.activate();
		jarConfiguration.activate();
		assertEquals(1, ((ConfigurationLoader) jarConfiguration.getConfigurationLoader()).getURLs().length);
		assertEquals("Loaded", jarConfiguration.getConfigurationLoader().loadClass("Loaded").getName());

		File other = jar(tmp.newFolder(), "connector.jar", "conf.txt", "in jar".getBytes());
		ConfigurationLoader parent = loader();
		// On activation, the connector wraps the given loader in a new one whose parent it is. A
		// second activate keeps the same loader.
		JarConnectorConfiguration connector = new JarConnectorConfiguration(parent, dir, other);
		assertEquals("in jar", read(connector.getResourceStream("conf.txt")));
		assertFalse(connector.getResourceStreams("nothing").hasNext());
		try {
			connector.getResourceStream("nothing");
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertEquals("no jar stays open", 0, openHandles(other));
		connector.activate();
		ClassLoader wrapped = connector.getConfigurationLoader();
		assertNotSame(parent, wrapped);
		assertSame(parent, wrapped.getParent());
		connector.activate();
		assertSame(wrapped, connector.getConfigurationLoader());
		assertEquals("in jar", read(wrapped.getResourceAsStream("conf.txt")));

		// The inline configuration looks resources up through its loader, so a class on the test
		// class path is found.
		InlineMetaModelConfiguration inline = new InlineMetaModelConfiguration(loader(), dir);
		assertTrue(read(inline.getResourceStream("com/mia/core/model/FactoryID.class")).length() > 0);
		assertTrue(inline.getResourceStreams("com/mia/core/model/FactoryID.class").hasNext());
		try {
			inline.getResourceStream("nowhere/missing.txt");
			fail();
		} catch (FileNotFoundException expected) {
		}

		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "sub/c.txt").toPath(), "sub".getBytes());
		// The sub-configuration resolves "sub" inside the directory configuration. getResourceFile
		// looks only in the subfolder, but getResourceStream falls back to the parent folder, so
		// model.txt is readable as a stream but not as a file. Activating and closing also reach
		// the parent configuration.
		InlineConnectorConfiguration sub = new InlineConnectorConfiguration(directory, new File("sub"));
		assertEquals(new File(dir, "sub/c.txt"), sub.getResourceFile("c.txt"));
		assertEquals("in folder", read(sub.getResourceStream("model.txt")));
		try {
			sub.getResourceFile("model.txt");
			fail();
		} catch (FileNotFoundException expected) {
		}
		sub.activate();
		assertTrue(directory.isActivated());
		sub.close();
		assertFalse(directory.isActivated());
	}

	/**
	 * A minimal definition returning only the given name and version.
	 */
	private static MetamodelDefinition definition(String name, String version) {
		return new MetamodelDefinition() {
			public String getName() {
				return name;
			}

			public String getVersion() {
				return version;
			}
		};
	}

	@Test
	public void factoriesDescribeTheirConnectorsAndMetamodels() throws Exception {
		MetaModelFactory metamodel = new DefinitionMetaModelFactory(definition("UML", "2.1"));
		assertEquals("UML", metamodel.getName());
		assertEquals("2.1", metamodel.getVersion());
		// A null version reads back as "". IDs depend on the name but not on the version, and the
		// migrated factory gets the same ID as the plain one for the same name.
		assertEquals("", new DefinitionMetaModelFactory(definition("UML", null)).getVersion());
		assertEquals(metamodel.getID(), new DefinitionMetaModelFactory(definition("UML", "3")).getID());
		assertNotEquals(metamodel.getID(), new DefinitionMetaModelFactory(definition("Ecore", "3")).getID());
		MetaModelFactory migrated = new DefaultMigratedMetaModelFactory(definition("UML", null));
		assertEquals("UML", migrated.getName());
		assertEquals("", migrated.getVersion());
		assertEquals(metamodel.getID(), migrated.getID());

		DirectoryMetaModelConfiguration configuration = new DirectoryMetaModelConfiguration(loader(), tmp.getRoot());
		// An empty anonymous subclass is enough to test the base behaviour. With no extensions
		// added, the list is empty and the default extension is null.
		AbstractConnectorFactory xmi = new AbstractConnectorFactory(metamodel, configuration, FactoryID.create("xmi"), "Xmi", true) {
		};
		assertTrue(xmi.getFileExtensions().isEmpty());
		assertNull(xmi.getDefaultFileExtension());
		xmi.addFileExtension("xml", "XML file", false);
		xmi.addFileExtension("xmi", "XMI file", true);
		assertEquals(2, xmi.getFileExtensions().size());
		assertTrue(xmi.getDefaultFileExtension().isDefault());
		assertFalse(xmi.isImplicitConnector());
		// A connector is implicit only once its kind is set to "implicit".
		xmi.setFactoryKind(FactoryKind.create("implicit"));
		assertTrue(xmi.isImplicitConnector());
		// Activating and closing the factory also activate and close its configuration.
		xmi.activate();
		assertTrue(configuration.isActivated());
		assertTrue(xmi.isActivated());
		xmi.close();
		assertFalse(configuration.isActivated());
		assertFalse(xmi.isActivated());
		// A property set to null reads back as "".
		xmi.setProperty("key", null);
		assertEquals("", xmi.getProperty("key"));

		AbstractConnectorFactory csv = new AbstractConnectorFactory(metamodel, configuration, FactoryID.create("csv"), "csv", false) {
		};
		List<AbstractConnectorFactory> factories = new ArrayList<AbstractConnectorFactory>(Arrays.asList(xmi, csv));
		Collections.sort(factories);
		assertEquals(Arrays.asList(csv, xmi), factories);

		// create returns the shared FILE constant for "file". Kind names are case-sensitive, so
		// "FILE" is unspecified.
		assertSame(FactoryKind.FILE, FactoryKind.create("file"));
		assertTrue(FactoryKind.create("directory").isDirectory());
		assertTrue(FactoryKind.create("FILE").isUnspecified());
	}

	@Test
	public void modelContextLogsOnItsConsoleAndLatchesAbort() {
		// A one-element array lets the anonymous console's read return a value the test changes
		// later.
		final Object[] answer = { null };
		StringConsole console = new StringConsole() {
			public Object read() {
				return answer[0];
			}
		};
		DefaultModelContext context = new DefaultModelContext(console);
		File file = new File("model.xmi");
		// processingFile records nothing. processedFile records each equal file only once, so the
		// second, equal File is not added again.
		context.getLog().processingFile(file);
		context.getLog().processedFile(file);
		context.getLog().processedFile(new File("model.xmi"));
		assertEquals(Arrays.asList(file), context.getReadFiles());
		// The two calls together print one "Unable to read" line and the reason "broken"; the
		// empty reason adds no line.
		context.getLog().unprocessedFile(file, "");
		context.getLog().unprocessedFile(file, "broken");
		context.getLog().write(Log.Level.INFO, "info");
		context.getLog().write(Log.Level.ERROR, "error");
		assertEquals("Unable to read model.xmi" + SEP + "broken" + SEP + "info" + SEP + "error" + SEP, console.getContent());

		// isAborted polls the console's read. Once ABORT_REQUEST has been seen, it stays true even
		// after read returns null again.
		assertFalse(context.isAborted());
		answer[0] = Console.ABORT_REQUEST;
		assertTrue(context.isAborted());
		answer[0] = null;
		assertTrue(context.isAborted());

		assertTrue(context.isSilentMode());
	}

	@Test
	public void infoMessagesCarryTheInfoLevel() {
		final List<String> keys = new ArrayList<String>();
		// Only the request keys are recorded: INFO messages go out under INFO_REQUEST and ERROR
		// messages under DEFAULT_REQUEST.
		StringConsole console = new StringConsole() {
			public void submitRequest(String key, Object request) {
				keys.add(key);
			}
		};
		DefaultModelContext context = new DefaultModelContext(console);
		context.getLog().write(Log.Level.INFO, "info");
		context.getLog().write(Log.Level.ERROR, "error");
		assertEquals(Arrays.asList(DefaultLogConsole.INFO_REQUEST, Console.DEFAULT_REQUEST), keys);
	}
}
