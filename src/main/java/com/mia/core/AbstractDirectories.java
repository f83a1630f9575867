package com.mia.core;

import com.mia.common.io.Files;
import com.mia.studio.common.core.MiaCommonCorePlugin;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import scriptor.AbstractScriptor;

/**
 * Resolves the platform's directory layout. Subclasses supply the scriptor directory and may
 * override getLm and getMiaStudioUserData.
 */
public abstract class AbstractDirectories {

	public static final String MIA_GENERATION_TOOL_NAME = "Mia-Generation"; //$NON-NLS-1$

	public static final String MIA_TRANSFORMATION_TOOL_NAME = "Mia-Transformation"; //$NON-NLS-1$

	protected static final String COMMON_DIRECTORY_NAME = "common"; //$NON-NLS-1$
	
	public abstract File getScriptorDirectory();

	/**
	 * Installation directory of the platform.
	 */
	public static File getMiaStudioDirectory() {
		return Files.convertUrlToFile(Platform.getInstallLocation().getURL()).getAbsoluteFile();
	}

	/**
	 * Default licenses directory
	 * <ul>
	 * <li>default directory = [installation directory]/licenses.
	 * </ul>
	 */
	public static File getDefaultLm() {
		return new File(getMiaStudioDirectory(), "licenses");//$NON-NLS-1$
	}
	
	/**
	 * The <strong>licenses directory</strong>.
	 * By default, the directory returned by <code>getDefaultLm()</code>.
	 */
	public File getLm() {
		return getDefaultLm();
	}
	
	/**
	 * Scriptor resource files
	 */
	public final File getResources() {
		// The resources bundle is used only when it resolves to an unpacked directory. Otherwise
		// the fallback is [installation directory]/common/resources.
		Bundle resourcesBundle = Platform.getBundle("com.mia.studio.common.resources");
		File file = Files.getBundleFile(resourcesBundle);
		if(file != null && file.isDirectory())
			return new File(file, "resources");
		else
			return new File(getMiaStudioDirectory(), COMMON_DIRECTORY_NAME + File.separator + "resources");
	}
	
	/**
	 * Scriptor integrations files
	 */
	public final File getIntegrations() {
		return new File(getMiaStudioDirectory(), COMMON_DIRECTORY_NAME + File.separator + "integrations");
	}
	
	public static File getDefaultUserData() {
		return MiaCommonCorePlugin.getDefault().getStateLocation().toFile();
	}
	
	protected File getMiaStudioUserData() {
		return getDefaultUserData();
	}
	
	/**
	 * Scriptor users data 
	 * @param miaStudioUserData - the <strong>user data directory</strong>
	 * @param toolName - tool name
	 */
	protected static File getToolReleaseUserData(File miaStudioUserData, String toolName) {
		// Gives one folder per major release and tool, e.g. [user data]/<major
		// release>/Mia-Generation, so settings of different releases stay apart.
		return new File(miaStudioUserData, AbstractScriptor.getMajorRelease() + File.separator + toolName);
	}

}
