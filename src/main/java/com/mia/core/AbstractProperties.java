/*
 * Keeps a tool's settings in three Properties sets: user properties loaded from a file,
 * command-line overrides, and a subclass-filled table of renamed keys. initialize() loads the user
 * file, falling back to the default copy under the resources directory. It then records this
 * installation, may take the MagicDraw flag from the defaults, and finally asks the subclass to
 * load command-line properties. Reads look at the command-line set first; setters write to both
 * sets, so a later read returns the new value. saveProperties() writes the user set back with its
 * keys sorted.
 */
package com.mia.core;

import com.mia.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;

import scriptor.AbstractScriptor;

public abstract class AbstractProperties {
	
	private static final String LOGS_LIFE_DURATION = "mia.logs.lifeDuration";
	
	private static final String LOGS_LIFE_DURATION_UNIT = "mia.logs.lifeDurationUnit";
	
	protected static final String MIA_LOGS_IMPORT_OUTPUTERRORSINCONSOLE = "mia.logs.import.outputErrorsInConsole";
	
	protected static final String MIA_INTEGRATION_WITH_MAGICDRAW = "mia.integration.MagicDraw";
	
	/**
	 * Holds entries of the form "path|lastModified", joined by ';', one per installation already
	 * seen.
	 */
	protected static final String MIA_INSTALLATION_DATES = "mia.installation.dates";

	protected static final String MIA_ENGINE_LIBRARYNAME = "MIAEngine.jar";

	public static final String MIA_LICENSE_DISTRIBUTION = "mia.distribution";

	public static final String MIA_LICENSE_EDITION = "mia.edition";

	/**
	 * Override layer consulted before any other set; setters also write here so a value set at
	 * runtime replaces a command-line one.
	 */
	private Properties commandLineProperties;
	
	private Properties userProperties;
	
	private Properties renamedProperties;
	
	public AbstractProperties() {
		super();
	}

	/**
	 * StringTokenizer drops empty tokens, so "a;;b" gives [a, b]; null gives an empty list. Each
	 * call builds a new modifiable list.
	 */
	public static final List<String> getValues(String values, char separator) {
		List<String> list = new ArrayList<String>();
		if (values != null) {
			StringTokenizer st = new StringTokenizer(values, String.valueOf(separator));
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
			return list;
		} else
			return list;
	}
	
	/**
	 * Joins with the separator only between elements: [a, b] with ';' gives "a;b", and an empty
	 * list gives "".
	 */
	protected String getValues(List<String> values, char separator) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator<String> i = values.iterator(); i.hasNext();) {
			buffer.append(i.next());
			if (i.hasNext())
				buffer.append(separator);
		}
		return buffer.toString();
	}

	protected Properties getCommandLineProperties() {
		if(commandLineProperties == null)
			commandLineProperties = new Properties();
		return commandLineProperties;
	}
	
	/**
	 * The field is assigned before initializeRenamedProperties() runs, so the subclass can fill it
	 * through getRenamedProperties() without recursing; this initialization happens once.
	 */
	protected Properties getRenamedProperties() {
		if(renamedProperties == null) {
			renamedProperties = new Properties();
			initializeRenamedProperties();
		}
		return renamedProperties;
	}
	
	/**
	 * A SortedProperties, so that saveProperties() writes the keys in order.
	 */
	protected Properties getUserProperties() {
		if(userProperties == null)
			userProperties = new SortedProperties();
			
		return userProperties;
	}
	
	/**
	 * Returns null when the name has no renamed entry.
	 */
	protected String getRenamedProperty(String name) {
		return (String) getRenamedProperties().get(name);
	}
	
	protected abstract void initializeRenamedProperties();
	
	protected boolean isRenamedProperty(String property) {
		return getRenamedProperties().containsKey(property);
	}
	
	public String getEnvironmentPropertyValue(String name, String defaultValue) {
		return getPropertyValue(getUserProperties(), name, defaultValue);
	}
	
	public void setEnvironmentPropertyValue(String name, String defaultValue) {
		setPropertyValue(getUserProperties(), name, defaultValue);
	}
	
	/**
	 * If both sets hold the name, the command-line value is returned; the given set is read only
	 * when the command-line set lacks it.
	 */
	private String findProperty(Properties properties, String name) {
		String commandLineProperty = getCommandLineProperties().getProperty(name);
		if(commandLineProperty == null)
			return properties.getProperty(name);
		return commandLineProperty;
	}
	
	protected String getPropertyValue(Properties properties, String name, String defaultValue) {
		String value = findProperty(properties, name);
		if (value == null)
			return defaultValue;
		return value;
	}
	
	/**
	 * Boolean.valueOf turns anything but "true" (in any case) into false; only a missing value
	 * yields defaultValue.
	 */
	protected boolean getPropertyValue(Properties properties, String name, boolean defaultValue) {
		String value = findProperty(properties, name);
		if (value == null)
			return defaultValue;
		return Boolean.valueOf(value).booleanValue();
	}
	
	/**
	 * Reads the given set only, so command-line overrides are not seen here; the value is split on
	 * ';'.
	 */
	protected List<String> getPropertyValues(Properties properties, String name) {
		String value = properties.getProperty(name);
		return getValues(value, ';');
	}
	
	/**
	 * Writing the command-line set too is what keeps findProperty from returning an older override
	 * instead of this value.
	 */
	protected void setPropertyValue(Properties properties, String name, String value) {
		getCommandLineProperties().setProperty(name, value);
		properties.setProperty(name, value);
	}
	
	protected void setPropertyValue(Properties properties, String name, boolean value) {
		getCommandLineProperties().setProperty(name, String.valueOf(value));
		properties.setProperty(name, String.valueOf(value));
	}
	
	protected void setPropertyValues(Properties properties, String name, List<String> value) {
		String values = getValues(value, ';');	
		getCommandLineProperties().setProperty(name, values);
		properties.setProperty(name, values);
	}
	
	protected abstract void loadCommandLineProperties();
	
	protected abstract File getMiaToolUserData();
	
	protected abstract String getUserFileName();
	
	public abstract AbstractDirectories getDirectories();
	
	protected abstract void addCommandLineProperty(String name, Object value);
	
	protected void initialize() {
		InputStream miaTrace = null;
		try {
			// first, read user properties if they exist
			File userFile = new File(getMiaToolUserData(), getUserFileName());
			if(!userFile.exists())
				// else get user properties from default values
				userFile = new File(getDirectories().getResources(), getUserFileName());
			// A failure to open or read is swallowed by the outer catch, which also skips
			// syncIntegrationWithMagicDraw; loadCommandLineProperties still runs afterwards.
			miaTrace = new FileInputStream(userFile);
			try {
				getUserProperties().load(miaTrace);
			}
			finally {
				miaTrace.close();
			}	
			// Must come after loading, since registerInstallation checks the installation dates
			// just read from the user file.
			syncIntegrationWithMagicDraw();
		} catch(IOException e) {
		}
		// Runs last, so command-line values take precedence over everything loaded above.
		loadCommandLineProperties();
	}
	
	

	/**
	 * Only when registerInstallation reports this installation as new does the default resource
	 * file decide the MagicDraw flag.
	 */
	private void syncIntegrationWithMagicDraw() {
		if(registerInstallation()) {
			InputStream miaTrace = null;
			try {
				File userFile = new File(getDirectories().getResources(), getUserFileName());
				miaTrace = new FileInputStream(userFile);
				Properties properties = new Properties();
				try {
					properties.load(miaTrace);
					// Only the key's presence counts: a default value of "false" still enables
					// integration.
					boolean enableIntegration = properties.get(MIA_INTEGRATION_WITH_MAGICDRAW) != null;
					setIntegratedWithMagicDraw(enableIntegration);
				}
				finally {
					miaTrace.close();
				}	
			} catch(IOException e) {				
			}
		}
	}
	
	/**
	 * Writes only the user set into the tool's user data directory, replacing any existing file;
	 * FileOutputStream throws FileNotFoundException if that directory does not exist.
	 */
	public void saveProperties() throws IOException {
		OutputStream stream = new FileOutputStream(new File(getMiaToolUserData(), getUserFileName()));
		try {
			getUserProperties().store(stream, "User properties"); 
		} finally {
			stream.close();
		}
	}

	public int getLogsLifeDuration() {
		// Defaults to 7; a stored value that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		String temp = getPropertyValue(getUserProperties(), LOGS_LIFE_DURATION, "7");
		return Integer.parseInt(temp);
	}
	
	public int getLogsLifeDurationUnit() {
		String temp = getPropertyValue(getUserProperties(), LOGS_LIFE_DURATION_UNIT, String.valueOf(6));
		return Integer.parseInt(temp);
	}
	
	public void setLogsLifeDuration(int lifeDuration) {
		setPropertyValue(getUserProperties(), LOGS_LIFE_DURATION, String.valueOf(lifeDuration));
	}
	
	public void setLogsLifeDurationUnit(int lifeDurationUnit) {
		setPropertyValue(getUserProperties(), LOGS_LIFE_DURATION_UNIT, String.valueOf(lifeDurationUnit));
	}
	
	public boolean getOutputIOErrorsInConsole() {
		return getPropertyValue(getUserProperties(), MIA_LOGS_IMPORT_OUTPUTERRORSINCONSOLE, true);
	}
	
	public void setOutputIOErrorsInConsole(boolean enable) {
		setPropertyValue(getUserProperties(), MIA_LOGS_IMPORT_OUTPUTERRORSINCONSOLE, enable);
	}

	public abstract File getLmDirectory();
	
	public String getScriptorRelease() {
		return AbstractScriptor.getRelease();
	}

	private String getStudioPath() {
		return Files.convertUrlToFile(Platform.getInstallLocation().getURL()).getAbsolutePath();
	}

	// MagicDraw Integration 
	
	public boolean getIntegratedWithMagicDraw() {
		// Uses the studio directory's absolute path, or the platform install location when it is
		// null, and checks it against the ';'-separated integration list.
		String path = null;
		if(getDirectories().getMiaStudioDirectory() == null)
			path = getStudioPath();
		else
			path = getDirectories().getMiaStudioDirectory().getAbsolutePath();
		return getMagicDrawIntegrations().contains(path);
	}

	public void setIntegratedWithMagicDraw(boolean scriptorIntegrated) {
		String path = null;
		if(getDirectories().getMiaStudioDirectory() == null) {
			path = getStudioPath();
		} else
			path = getDirectories().getMiaStudioDirectory().getAbsolutePath();
		List<String> integrations = getMagicDrawIntegrations();
		// Writes only when membership changes, so repeating the current state leaves the
		// properties untouched.
		if(scriptorIntegrated && !getMagicDrawIntegrations().contains(path)) {
			integrations.add(path);
			setMagicDrawIntegrations(integrations);
		}
		else if(!scriptorIntegrated && getMagicDrawIntegrations().contains(path)) {
			integrations.remove(path);
			setMagicDrawIntegrations(integrations);
		}
	}

	private List<String> getMagicDrawIntegrations() {
		return getPropertyValues(getUserProperties(), MIA_INTEGRATION_WITH_MAGICDRAW);
	}

	private void setMagicDrawIntegrations(List<String> integrations) {
		setPropertyValues(getUserProperties(), MIA_INTEGRATION_WITH_MAGICDRAW, integrations);
	}
	
	public String getDistribution() {
		return getPropertyValue(getUserProperties(), MIA_LICENSE_DISTRIBUTION, "");
	}
	
	public String getEdition() {
		return getPropertyValue(getUserProperties(), MIA_LICENSE_EDITION, "");
	}
	
	public void setDistribution(String distribution) {
		setPropertyValue(getUserProperties(), MIA_LICENSE_DISTRIBUTION, distribution);
	}
	
	public void setEdition(String edition) {
		setPropertyValue(getUserProperties(), MIA_LICENSE_EDITION, edition);
	}
	
	/**
	 * An installation is identified by its path plus the lastModified time of the default resource
	 * file, which File gives as 0 when the file is missing. If "/opt/mia|42" is stored, the same
	 * path with time 42 returns false, while time 43 counts as new: "/opt/mia|43" is appended and
	 * true returned.
	 */
	private boolean registerInstallation() {
		String path = null;
		if(getDirectories().getMiaStudioDirectory() == null) {
			path = getStudioPath();
		} else
			path = getDirectories().getMiaStudioDirectory().getAbsolutePath();
		long lastModified = new File(getDirectories().getResources(), getUserFileName()).lastModified();
		InstallationDate installDate = new InstallationDate(path, lastModified);
		for(String dateString : getInstallationDates()) {
			InstallationDate date = new InstallationDate(dateString);
			if(date.equals(installDate))
				return false;
		}
		// getValues builds a new list on each call, so this list can be extended and stored back.
		List<String> list = getInstallationDates();
		list.add(installDate.toString());
		setInstallationDates(list);
		return true;
	}
	
	private List<String> getInstallationDates() {
		return getPropertyValues(getUserProperties(), MIA_INSTALLATION_DATES);
	}
	
	private void setInstallationDates(List<String> dates) {
		setPropertyValues(getUserProperties(), MIA_INSTALLATION_DATES, dates);
	}
	
	private class InstallationDate implements Comparable<InstallationDate> {
		private String SEPARATOR = "|";
		String path;
		long lastModified;
		
		InstallationDate(String path, long lastModified) {
			this.path = path;
			this.lastModified = lastModified;
		}
		
		/**
		 * Splits at the first '|': "/opt/mia|42" gives path "/opt/mia" and lastModified 42.
		 * Without a '|', indexOf returns -1 and substring throws.
		 */
		InstallationDate(String string) {
			int indexFile = string.indexOf(SEPARATOR);
			path = string.substring(0, indexFile);
			lastModified = new Long(string.substring(indexFile + 1));
		}
		
		@Override
		public String toString() {
			return path + SEPARATOR + lastModified;
		}
		
		/**
		 * This overloads rather than overrides Object.equals, so it applies only where the
		 * argument's static type is InstallationDate, as in registerInstallation.
		 */
		public boolean equals(InstallationDate installationDate) {
			if(path.equals(installationDate.path) && lastModified == installationDate.lastModified)
				return true;
			return false;
		}
		
		/**
		 * Gives 0 when equal by the overload above and -1 in every other case.
		 */
		public int compareTo(InstallationDate installationDate) {
			if(this.equals(installationDate))
				return 0;
			else
				return -1;
		}
	}

    /**
     * Sorts keys() and entrySet() by key so that the output of store() comes out in a stable
     * order.
     */
    public class SortedProperties extends Properties {
        /**
         * Returns the keys in sorted order.
         */
    	@Override
        public synchronized Enumeration keys() {
           // Copies the keys into a Vector and sorts it by natural order, which needs mutually
           // comparable keys such as all Strings; the enumeration walks this copy.
           Enumeration keysEnum = super.keys();
           Vector keyList = new Vector();
           while(keysEnum.hasMoreElements()) {
             keyList.add(keysEnum.nextElement());
           }
           Collections.sort(keyList);
           return keyList.elements();
        }

        /**
         * Returns the entries sorted by key: store() writes them in this order.
         */
        @Override
        public Set<Map.Entry<Object, Object>> entrySet() {
           // TreeSet ordered by each key's string form; two keys with the same string form would
           // leave only one entry.
           Set<Map.Entry<Object, Object>> entries = new TreeSet<Map.Entry<Object, Object>>(
                   Comparator.comparing(entry -> entry.getKey().toString()));
           entries.addAll(super.entrySet());
           return entries;
        }

    }

	
	
}
