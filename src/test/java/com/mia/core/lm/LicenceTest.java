/*
 * Covers license handling: LmUtil choosing a license manager from a folder and a server string, a
 * tool's license initialization and logging through AbstractScriptor, the lookup and ordering of
 * MiaConfiguration entries, edition checks on distributions and metamodels, and the managers that
 * always refuse. The tests change two pieces of shared static state, the os.name system property
 * and MiaConfiguration availabilities, and @After restores both after every test. The temporary
 * folder never holds a real license, so every connection opened here is refused, and the tests
 * check the reasons given and what is logged. Tool is an inner class, so it reads this test's
 * temporary folder as its license directory.
 */
package com.mia.core.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.core.AbstractDirectories;
import com.mia.core.AbstractProperties;
import com.mia.core.log.MultiLogManager;
import com.mia.core.log.StreamLogManager;
import com.mia.internal.core.lm.NoLmManager;
import com.mia.internal.core.lm.NullLmManager;
import com.mia.internal.core.model.MetamodelLicensing;
import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmConnectionListener;
import com.mia.itmf.lm.core.ILmFactory;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.itmf.lm.core.LmException;
import com.mia.metamodel.MetamodelConstants;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelFilter;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.ConnectorException;
import com.mia.studio.kernel.metamodel.EditionMetamodelFilter;

import scriptor.AbstractScriptor;
import scriptor.AbstractScriptorEdition;

public class LicenceTest {
	/**
	 * Used as the license directory; it starts empty, and tests add files to it to steer LmUtil.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when each test instance is created, so the value restored afterwards is the JVM's own.
	 */
	private final String osName = System.getProperty("os.name");

	@After
	public void restoreOsName() {
		System.setProperty("os.name", osName);
		// Undoes the setAvailable and setHasToken changes of the configuration test; later lookups
		// and sorts would see them otherwise.
		MiaConfiguration.resetAvailabilities();
	}

	/**
	 * Asks for feature F, version 1.0, with no listener, asserts that the connection is refused,
	 * and returns the reason.
	 */
	private static String refusal(ILmManager manager) {
		ILmConnection connection = manager.openConnection(ILmFactory.INSTANCE.createLmFeature("F", "1.0"), null);
		assertTrue(connection.isRefused());
		return connection.getConnectionError();
	}

	@Test
	public void createLicenseManagerPicksTheManagerAndItRefuses() throws Exception {
		File dir = tmp.getRoot();
		// On Linux, with a locked file given, the GAP prefix is ignored and a BASIC manager is
		// created; its refusal names license.dat in the folder.
		System.setProperty("os.name", "Linux");
		ILmManager basic = LmUtil.createLicenseManager(dir, "GAP:host", new File("locked"));
		assertEquals("BASIC", basic.getName());
		assertTrue(refusal(basic), refusal(basic).contains(new File(dir, "license.dat").getPath()));
		// A BASIC manager, a null manager argument and a null license manager all report no
		// feature names.
		assertTrue(LmUtil.getAvailableFeaturesName(basic).isEmpty());
		assertTrue(LmUtil.getAvailableFeaturesName(null).isEmpty());
		assertTrue(LmUtil.getAvailableFeaturesName(LmUtil.createNullLicenseManager(new LmException("x"))).isEmpty());

		System.setProperty("os.name", "Windows 10");
		// On Windows a locked file still forces BASIC. Without one, the prefix picks the manager
		// regardless of case (gap gives GAP, FLEX gives FLEX), an unknown prefix yields a manager
		// whose refusal quotes the whole string, and a bare host gives FLEX.
		assertEquals("BASIC", LmUtil.createLicenseManager(dir, "GAP:host", new File("locked")).getName());
		ILmManager gap = LmUtil.createLicenseManager(dir, "gap:srv:27000", null);
		assertEquals("GAP", gap.getName());
		assertTrue(refusal(gap), refusal(gap).contains("srv:27000"));
		assertEquals("FLEX", LmUtil.createLicenseManager(dir, "FLEX:srv", null).getName());
		assertTrue(refusal(LmUtil.createLicenseManager(dir, "abc:srv", null)).contains("abc:srv"));
		assertEquals("FLEX", LmUtil.createLicenseManager(dir, "srv", null).getName());
		try {
			// With no server and no file in the folder, creation throws, naming mia.lic and
			// mia_redirect.lic; once mia_redirect.lic exists, a manager is built and its refusal
			// gives that file's path.
			LmUtil.createLicenseManager(dir, null, null);
			fail();
		} catch (LmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("mia.lic") && e.getMessage().contains("mia_redirect.lic"));
		}
		File redirect = tmp.newFile("mia_redirect.lic");
		assertTrue(refusal(LmUtil.createLicenseManager(dir, null, null)).contains(redirect.getPath()));

		File gapProperties = new File(dir, "GAP.properties");
		// A GAP.properties with only userName and a blank password, plus an empty server string,
		// fails with a request for a license file or server host.
		Files.write(gapProperties.toPath(), "userName=me\npassword=\n".getBytes());
		try {
			LmUtil.createLicenseManager(dir, "", null);
			fail();
		} catch (LmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("either a license file or server host"));
		}
		// An unknown key such as port is refused by name.
		Files.write(gapProperties.toPath(), "hostID=gaphost\nport=1\n".getBytes());
		try {
			LmUtil.createLicenseManager(dir, null, null);
			fail();
		} catch (LmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unrecognized property port"));
		}
		// hostID alone gives a GAP manager whose refusal names gaphost, even though
		// mia_redirect.lic still sits in the folder, so GAP.properties is used ahead of it.
		Files.write(gapProperties.toPath(), "hostID=gaphost\n".getBytes());
		ILmManager fromProperties = LmUtil.createLicenseManager(dir, null, null);
		assertEquals("GAP", fromProperties.getName());
		assertTrue(refusal(fromProperties).contains("gaphost"));
	}

	/** The tool's properties, as a tool subclass supplies them. */
	static class ToolProperties extends AbstractProperties {
		protected void initializeRenamedProperties() {
		}

		protected void loadCommandLineProperties() {
		}

		/**
		 * No user data folder, directories or license directory: the tool() helper sets this
		 * instance's values in memory only.
		 */
		protected File getMiaToolUserData() {
			return null;
		}

		protected String getUserFileName() {
			return "tool.properties";
		}

		public AbstractDirectories getDirectories() {
			return null;
		}

		protected void addCommandLineProperty(String name, Object value) {
		}

		public File getLmDirectory() {
			return null;
		}
	}

	/** The tool's edition, as a tool subclass supplies it. */
	static class ToolEdition extends AbstractScriptorEdition {
		/**
		 * Passed to canUseMetamodelsOtherThanUML; false yields the filter that accepts only the
		 * UML and empty metamodels.
		 */
		private final boolean otherMetamodels;

		ToolEdition(Distribution distribution, boolean otherMetamodels) {
			// The edition is always DEVELOPER; only the distribution varies.
			super(Edition.DEVELOPER, distribution);
			this.otherMetamodels = otherMetamodels;
		}

		public char[] getFeatureName() {
			return "TOOL".toCharArray();
		}

		public boolean canUseMetamodelsOtherThanUML() {
			return otherMetamodels;
		}
	}

	/** A tool: its connection is opened through the manager that LmUtil gives. */
	class Tool extends AbstractScriptor {
		final ToolProperties properties = new ToolProperties();
		/**
		 * The connection that openConnection opened most recently.
		 */
		ILmConnection connection;
		/**
		 * The edition code last passed to setEdition.
		 */
		String edition;
		/**
		 * Feature names in the order openConnection was asked for them.
		 */
		final List<String> opened = new ArrayList<String>();

		public String getName() {
			return "Mia-Tool";
		}

		public AbstractProperties getProperties() {
			return properties;
		}

		/**
		 * A new edition on every call: a distribution equal to "Community" in any case gives
		 * COMMUNITY, and anything else, null included, gives ENTERPRISE.
		 */
		public AbstractScriptorEdition getEdition() {
			return new ToolEdition("Community".equalsIgnoreCase(properties.getDistribution()) ? AbstractScriptorEdition.Distribution.COMMUNITY
					: AbstractScriptorEdition.Distribution.ENTERPRISE, true);
		}

		protected void setEdition(String editionCode, boolean community) {
			edition = editionCode;
		}

		public boolean isSilent() {
			return true;
		}

		protected String getLicensePrefix() {
			return "MIA_TOOL_";
		}

		public ILmConnection getConnection() {
			return connection;
		}

		/**
		 * Records the feature and opens it through a newly created manager, versioned with
		 * getLicenseVersion.
		 */
		public void openConnection(String featureName, ILmConnectionListener listener) {
			opened.add(featureName);
			connection = getLicenseManager().openConnection(ILmFactory.INSTANCE.createLmFeature(featureName, getLicenseVersion()), listener);
		}

		/**
		 * Reads the temporary folder with no server or locked file; if LmUtil throws, a null
		 * license manager carrying that exception is returned, so opening a feature is refused
		 * with its message instead of throwing.
		 */
		protected ILmManager getLicenseManager() {
			try {
				return LmUtil.createLicenseManager(tmp.getRoot(), null, null);
			} catch (LmException e) {
				return LmUtil.createNullLicenseManager(e);
			}
		}

		/**
		 * The chooser fails the test if it is called, since with no license there are no products
		 * to choose among; the returned edition code is compared below.
		 */
		String initialize() {
			return initializeLicense(products -> {
				throw new AssertionError("nothing to choose from");
			});
		}
	}

	/**
	 * Each tool starts as Developer in the given distribution, logging into the two buffers so
	 * that tests can read what was written.
	 */
	private Tool tool(String distribution, ByteArrayOutputStream out, ByteArrayOutputStream err) {
		Tool tool = new Tool();
		tool.properties.setEdition("Developer");
		tool.properties.setDistribution(distribution);
		StreamLogManager logs = new StreamLogManager();
		logs.setOutStream(out);
		logs.setErrStream(err);
		tool.setLogManager(logs);
		return tool;
	}

	@Test
	public void initializeLicenseIsRefusedAndLogsWhy() {
		// Linux makes LmUtil build a BASIC manager from license.dat in the temporary folder, as
		// the log below shows.
		System.setProperty("os.name", "Linux");
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		Tool tool = tool("Enterprise", out, err);
		try {
			assertEquals("NO_LICENSE", tool.initialize());
			assertEquals("NO_LICENSE", tool.edition);
			// Two connections are tried, in this order: NO_LICENSE first, then the prefix joined
			// to the Developer Community feature.
			assertEquals(Arrays.asList("NO_LICENSE", "MIA_TOOL_DEVELOPER_COM"), tool.opened);
			assertTrue(out.toString().contains("Previous used configuration : Developer Enterprise."));
			assertTrue(out.toString().contains("Retrieving licenses information from : BASIC server null, licence file "
					+ new File(tmp.getRoot(), "license.dat")));
			assertTrue(out.toString().contains("Current configuration : DEVELOPER ENTERPRISE"));
			assertTrue(err.toString().contains("No license could be retrieved"));
			assertTrue(err.toString().contains("License server not found or not started, or no license file found."));
			assertFalse(tool.isLicenseAvailable("MIA_TOOL_DEVELOPER"));
			assertTrue(out.toString().contains("Testing availability for feature named \"MIA_TOOL_DEVELOPER\" : No licence could be obtained"));
			assertFalse(tool.existsLicense("MIA_TOOL_DEVELOPER"));
			assertTrue(tool.getDisplayableConfigurations().isEmpty());

			// A log manager attached after initialize still receives what was logged before, and
			// the tool's manager becomes a MultiLogManager over both.
			StreamLogManager late = new StreamLogManager();
			ByteArrayOutputStream lateOut = new ByteArrayOutputStream();
			late.setOutStream(lateOut);
			tool.logManagerAvailable(late);
			assertTrue(lateOut.toString().contains("Previous used configuration : Developer Enterprise."));
			assertTrue(lateOut.toString().contains("No license could be retrieved"));
			assertTrue(tool.getLogManager() instanceof MultiLogManager);

			// Given an extra layer of MultiLogManager, installHeadlessLogManager flattens it to
			// the original stream log and the late one, and uninstallHeadlessLogManager gives back
			// the layered manager itself.
			StreamLogManager logs = (StreamLogManager) ((MultiLogManager) tool.getLogManager()).getLogs()[0];
			MultiLogManager layered = new MultiLogManager(new com.mia.core.log.LogManager[] { tool.getLogManager() });
			tool.setLogManager(layered);
			tool.installHeadlessLogManager();
			assertEquals(Arrays.asList(logs, late), Arrays.asList(((MultiLogManager) tool.getLogManager()).getLogs()));
			tool.uninstallHeadlessLogManager();
			assertSame(layered, tool.getLogManager());
		} finally {
			// Closed in finally, so a failed assertion still releases the tool.
			tool.close();
		}
	}

	/**
	 * os.name is left as the JVM reports it. "Community" and "community" both give DEVELOPER
	 * COMMUNITY and nothing on the error stream, matching getEdition's case-insensitive test.
	 */
	@Test(timeout = 20000)
	public void communityDistributionInAnyCaseWritesNoErrorLines() {
		for (String distribution : Arrays.asList("Community", "community")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
			Tool tool = tool(distribution, out, err);
			try {
				tool.initialize();
				assertEquals("", err.toString());
				assertTrue(out.toString().contains("Current configuration : DEVELOPER COMMUNITY"));
			} finally {
				tool.close();
			}
		}
	}

	@Test
	public void configurationsAreFoundOrderedAndMatched() {
		// A full feature name maps to its configuration and an empty one to NO_LICENSE; lookup by
		// display name ignores case, and an unknown name gives NO_LICENSE.
		assertSame(MiaConfiguration.DEVELOPER_COM, MiaConfiguration.selectMiaConfigurationByFeatureName("MIA_TOOL_DEVELOPER_COM"));
		assertSame(MiaConfiguration.NO_LICENSE, MiaConfiguration.selectMiaConfigurationByFeatureName(""));
		assertSame(MiaConfiguration.ARCHITECT, MiaConfiguration.selectMiaConfigurationByName("architect enterprise"));
		assertSame(MiaConfiguration.NO_LICENSE, MiaConfiguration.selectMiaConfigurationByName("other"));

		// With only P_ARCHITECT available, DEVELOPER's best match is ARCHITECT and its feature
		// P_ARCHITECT; with none available, the feature name is "NO_LICENSE".
		List<String> available = Arrays.asList("P_ARCHITECT");
		assertSame(MiaConfiguration.ARCHITECT, MiaConfiguration.DEVELOPER.getMostMatchingConfiguration(available, "P_"));
		assertEquals("P_ARCHITECT", MiaConfiguration.DEVELOPER.getAvailableFeatureNameForConfiguration(available, "P_"));
		assertEquals("NO_LICENSE", MiaConfiguration.DEVELOPER.getAvailableFeatureNameForConfiguration(Collections.<String>emptyList(), "P_"));
		// Once ARCHITECT is unavailable, DEVELOPER matches NO_LICENSE, while ARCHITECT_COM still
		// matches itself.
		MiaConfiguration.ARCHITECT.setAvailable(false);
		assertSame(MiaConfiguration.NO_LICENSE, MiaConfiguration.DEVELOPER.getMostMatchingConfiguration(available, "P_"));
		assertSame(MiaConfiguration.ARCHITECT_COM, MiaConfiguration.ARCHITECT_COM.getMostMatchingConfiguration(available, "P_"));
		assertEquals("Developer", MiaConfiguration.DEVELOPER_COM.getEdition());
		assertEquals("Community", MiaConfiguration.DEVELOPER_COM.getDistribution());

		// Copied into an ArrayList because Arrays.asList cannot be sorted in place under a shared
		// array.
		List<MiaConfiguration> sorted = new ArrayList<MiaConfiguration>(Arrays.asList(MiaConfiguration.CONFIGURATIONS));
		MiaConfiguration.DEVELOPER.setHasToken(true);
		Collections.sort(sorted);
		// With DEVELOPER holding a token and ARCHITECT unavailable, DEVELOPER sorts first and
		// ARCHITECT last; after resetAvailabilities the order is ARCHITECT, ARCHITECT_COM,
		// DEVELOPER, DEVELOPER_COM.
		assertEquals(Arrays.asList(MiaConfiguration.DEVELOPER, MiaConfiguration.ARCHITECT_COM, MiaConfiguration.DEVELOPER_COM,
				MiaConfiguration.ARCHITECT), sorted);
		MiaConfiguration.resetAvailabilities();
		Collections.sort(sorted);
		assertEquals(Arrays.asList(MiaConfiguration.ARCHITECT, MiaConfiguration.ARCHITECT_COM, MiaConfiguration.DEVELOPER,
				MiaConfiguration.DEVELOPER_COM), sorted);
	}

	/**
	 * A definition with only a name, for feeding to metamodel filters; the version is null.
	 */
	private static MetamodelDefinition metamodel(String name) {
		return new MetamodelDefinition() {
			public String getName() {
				return name;
			}

			public String getVersion() {
				return null;
			}
		};
	}

	@Test
	public void editionsCheckDistributionsAndMetamodels() throws Exception {
		ToolEdition community = new ToolEdition(AbstractScriptorEdition.Distribution.COMMUNITY, false);
		try {
			// The required distribution is matched regardless of case, and the message gives both
			// names capitalized; null and unknown values pass, and Enterprise accepts a Community
			// requirement.
			community.checkRequiredDistribution("enterprise");
			fail();
		} catch (LmException e) {
			assertEquals("The current distribution is 'Community'. The required distribution is 'Enterprise'.", e.getMessage());
		}
		community.checkRequiredDistribution((String) null);
		community.checkRequiredDistribution("unknown");
		new ToolEdition(AbstractScriptorEdition.Distribution.ENTERPRISE, true).checkRequiredDistribution("Community");
		try {
			// A connector factory requiring Enterprise is refused in Community with a
			// ConnectorException that names the connector.
			community.checkRequiredDistributionForConnector(new MiaResourceFactory() {
				public String getName() {
					return "Xmi";
				}

				public String getRequiredDistribution() {
					return "Enterprise";
				}
			});
			fail();
		} catch (ConnectorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("The connector 'Xmi' is not authorized in the current distribution.\nThe current"));
		}

		// The filter is cached per edition. Without other metamodels, it accepts the UML and empty
		// metamodel ids and refuses SysML and null.
		MetamodelFilter filter = community.getMetamodelFilter();
		assertSame(filter, community.getMetamodelFilter());
		assertTrue(filter.accept(metamodel(MetamodelConstants.UML_METAMODEL_ID)));
		assertTrue(filter.accept(metamodel(MetamodelConstants.EMPTY_MM_ID)));
		assertFalse(filter.accept(metamodel("SysML")));
		assertFalse(filter.accept(null));
		// The open filter accepts SysML until it is excluded; excluding the Ecore id leaves Ecore
		// accepted.
		EditionMetamodelFilter open = (EditionMetamodelFilter) new ToolEdition(AbstractScriptorEdition.Distribution.ENTERPRISE, true)
				.getMetamodelFilter();
		assertTrue(open.accept(metamodel("SysML")));
		open.exclude("SysML");
		open.exclude(MetamodelConstants.ECORE_METAMODEL_ID);
		assertFalse(open.accept(metamodel("SysML")));
		assertTrue(open.accept(metamodel(MetamodelConstants.ECORE_METAMODEL_ID)));

		// Both give 90200: the -beta suffix and a missing third part add nothing, and a
		// non-numeric version gives 0.
		assertEquals(90200, AbstractScriptor.getVersionNumber("9.2.0-beta"));
		assertEquals(90200, AbstractScriptor.getVersionNumber("9.2"));
		assertEquals(0, AbstractScriptor.getVersionNumber("nine"));
		assertEquals("9.2", AbstractScriptor.getMajorRelease());
	}

	@Test
	public void disabledManagersRefuseWithTheirError() {
		// Both disabled managers refuse with the error's message, for one feature or an empty
		// array, and list no features; the shared NoLmManager instance refuses with an empty
		// reason.
		LmException error = new LmException("no server");
		for (ILmManager manager : new ILmManager[] { new NullLmManager(error), new NoLmManager(error) }) {
			assertEquals("no server", refusal(manager));
			assertEquals("no server", manager.openConnection(new LmFeature[0], null).getConnectionError());
			assertTrue(manager.getAvailableFeaturesNames().isEmpty());
		}
		assertEquals("", refusal(NoLmManager.INSTANCE));
		try {
			LicenseManager.newInstance(null, null, null);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		// No known name in the list, or a known lowercase name with an unknown kind, gives null.
		assertNull(MetamodelLicensing.getFeatureName(Arrays.asList("", "other"), null));
		assertNull(MetamodelLicensing.getFeatureName(Arrays.asList("j2se5"), "unknown kind"));
		try {
			MetamodelLicensing.getFeatureName(Arrays.asList("J2SE5"), null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
