package com.mia.core.lm;

import com.mia.common.util.Strings;
import com.mia.core.util.OperatingSystem;
import com.mia.internal.core.lm.NullLmManager;
import com.mia.itmf.lm.core.ILmFactory;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.itmf.lm.core.LmType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * LmUtil contains utility methods for managing License Manager objects
 */
public class LmUtil {

    /**
     * name of the basic license default file
     */
    private static final String LICENSE_FILE_NAME = "license.dat";

    /**
     * name of the GAP properties
     */
    private static final String GAP_PROPERTIES_FILE_NAME = "GAP.properties";

    /**
     * name of a flex license file
     */
    private static final String MIA_LIC_FILE_NAME = "mia.lic";

    /**
     * name of a flex redirect license file
     */
    private static final String MIA_REDIRECT_LIC_FILE_NAME = "mia_redirect.lic";

    /**
     * userName property name
     */
    private static final String USER_NAME_PROPERTY = "userName";

    /**
     * licenseFile property name
     */
    private static final String LICENSE_FILE_PROPERTY = "licenseFile";

    /**
     * hostID property name
     */
    private static final String HOST_ID_PROPERTY = "hostID";

    /**
     * password property name
     */
    private static final String PASSWORD_PROPERTY = "password";

    /**
     * The private constructor.
     */
    private LmUtil() {
    // not instantiable
    }

    /**
     * returns wether this operating system is convenient for using standard license manager
     *
     * @return <code>true</code> if the current system is Windows, wether <code>false</code>
     */
    public static final boolean canUseStandardManager() {
        // Windows or Windows Vista only, as reported by OperatingSystem; every other platform gets
        // the basic manager.
        if (OperatingSystem.isWindows() || OperatingSystem.isWindowsVista()) {
            return true;
        }

        return false;
    }

    /**
     * returns a {@link com.mia.itmf.lm.core.ILmManager ILmManager} instance used for accessing the license provider
     * information
     *
     * @param configFileDirectory the location of the directory containing the configuration
     * @param hostSpecification the specification of the host or the license provider :
     * <li>ommitted or null means : look up for license configuration files in the configuration directory
     * <li>only a hostname returns a flex provider for this host.
     * <li>a hostname prefixed with GAP: returns a GAP provider for this host.
     * <li>a hostname prefixed with FLEX: returns a flex provider for this host.
     * @param serverOSPlatform the file the license is locked on, or null if the license is not locked to any file.
     * @return an {@link ILmManager ILmManager} instance
     * @throws com.mia.itmf.lm.core.LmException an exception
     */
    public static ILmManager createLicenseManager(final File configFileDirectory, final String hostSpecification, final
    File serverOSPlatform) throws com.mia.itmf.lm.core.LmException {
        LmType type = null; // the type of license provider
        final Object requestorID = null;

        // Keys read by the factory: SERVER_HOST, LICENSE_FILE, LOCKED_ON_FILE, PASSWORD and
        // USERNAME. Which ones are set depends on the branch taken below.
        final Map<String, Object> configurationProperties = new HashMap<>();

        // the standard managers are only used on windows when the license is not locked on a file,
        // otherwise a basic license manager is provided
        if (LmUtil.canUseStandardManager() && (serverOSPlatform == null)) {

            // An explicit host specification wins: the configuration directory is then not read at
            // all.
            if (!Strings.isEmpty(hostSpecification)) {
                type = parseLicenseType(configurationProperties, hostSpecification);
            } else {
                // GAP.properties, when present, selects GAP. Otherwise FLEX needs mia.lic or
                // mia_redirect.lic in the same directory, or an LmException is thrown.
                final File gapPropertiesFile = new File(configFileDirectory, GAP_PROPERTIES_FILE_NAME);

                if (gapPropertiesFile.isFile()) {
                    type = LmType.GAP;
                    loadGapProperties(configurationProperties, gapPropertiesFile);
                } else {
                    type = LmType.FLEX;
                    loadFlexLicenseFile(configurationProperties, configFileDirectory);
                }
            }
        } else {
            // BASIC is used off Windows, and on Windows too whenever the license is locked to a
            // file. hostSpecification is ignored in this branch.
            type = LmType.BASIC;

            // LICENSE_FILE holds a File here and in the FLEX path, but a String when read from GAP
            // properties; the factory receives both forms.
            configurationProperties.put("LICENSE_FILE", new File(configFileDirectory, LICENSE_FILE_NAME));

            if (serverOSPlatform != null) {
                configurationProperties.put("LOCKED_ON_FILE", serverOSPlatform);
            } // if (serverOSPlatform != null)
        }

        return ILmFactory.INSTANCE.createLmManager(type, configurationProperties);
    }

    /**
     * parses the license type from hostSpecification
     *
     * @param server the configuration properties receiving the server host
     * @param hostSpecification the specification of the host or the license provider :
     * <li>only a hostname returns a flex provider for this host.
     * <li>a hostname prefixed with GAP: returns a GAP provider for this host.
     * <li>a hostname prefixed with FLEX: returns a flex provider for this host.
     * @return the {@link LmType}
     * @throws com.mia.itmf.lm.core.LmException an exception
     */
    private static LmType parseLicenseType(final Map<String, Object> server, final String hostSpecification) throws
        com.mia.itmf.lm.core.LmException {
        // Only the first colon splits. "GAP:srv" gives GAP and "srv"; "flex:srv" gives FLEX, case
        // ignored; "srv" gives FLEX. "GAP:srv:1234" keeps "srv:1234" as the host.
        final int typeIdx = hostSpecification.indexOf(':');
        LmType type = null; // the type of license manager
        String hostName;

        if (typeIdx < 0) {
            type = LmType.FLEX;
            hostName = hostSpecification;
        } else {
            if (LmType.GAP.name().equalsIgnoreCase(hostSpecification.substring(0, typeIdx))) {
                type = LmType.GAP;
                hostName = hostSpecification.substring(typeIdx + 1);
            } else if (LmType.FLEX.name().equalsIgnoreCase(hostSpecification.substring(0, typeIdx))) {
                type = LmType.FLEX;
                hostName = hostSpecification.substring(typeIdx + 1);
            } else {

                // An unknown prefix, e.g. "abc:srv", is not an error: FLEX is used with the whole
                // specification as host.
                type = LmType.FLEX;
                hostName = hostSpecification;

            }

        }

        // Always set, even to an empty string when the specification is just "GAP:".
        server.put("SERVER_HOST", hostName);

        return type;
    }

    /**
     * returns a {@link ILmManager ILmManager} instance in an error state
     *
     * @param error the {@link com.mia.itmf.lm.core.LmException LmException} containing the reason of the error
     * @return the {@link NullLmManager NullLmManager} instance.
     */
    public static ILmManager createNullLicenseManager(final com.mia.itmf.lm.core.LmException error) {
        return new NullLmManager(error);
    }

    /**
     * loads the GAP properties from a {@link File}
     *
     * @param configurationProperties the forwarded object to {@link ILmFactory ILmFactory}
     * @param gapPropertiesFile the file to read the properties from
     * @throws com.mia.itmf.lm.core.LmException if the file cannot be loaded or is incorrect
     */
    private static void loadGapProperties(final Map<String, Object> configurationProperties, final File
        gapPropertiesFile) throws com.mia.itmf.lm.core.LmException {
        final Properties props = new Properties();
        InputStream is = null;

        // A failure to open or read becomes an LmException naming the file and the cause; a
        // failure to close is ignored.
        try {
            is = new FileInputStream(gapPropertiesFile);
            props.load(is);
        } catch (final IOException e) {
            throw new com.mia.itmf.lm.core.LmException(MessageFormat.format("Invalid GAP properties file \"{0}\" : {1}", gapPropertiesFile,
                e.getMessage()));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    // do nothing
                }
            } // else it has not been opened, nothing to do
        }

        // Every key must be one of the four known names. Any other key, including a misspelling,
        // rejects the whole file.
        for (final Enumeration<?> names = props.propertyNames(); names.hasMoreElements(); ) {
            final String name = (String) names.nextElement();

            if (PASSWORD_PROPERTY.equals(name)) {
                final String password = props.getProperty(PASSWORD_PROPERTY, null);

                if (password != null) {
                    // The password is kept even when empty or blank.
                    configurationProperties.put("PASSWORD", password);
                }
            } else if (USER_NAME_PROPERTY.equals(name)) {
                final String userName = props.getProperty(USER_NAME_PROPERTY);

                // Blank values for userName, licenseFile and hostID are skipped as if absent.
                if ((userName != null) && (userName.trim().length() > 0)) {
                    configurationProperties.put("USERNAME", userName);
                }
            } else if (LICENSE_FILE_PROPERTY.equals(name)) {
                final String licensePath = props.getProperty(LICENSE_FILE_PROPERTY, null);

                if ((licensePath != null) && (licensePath.trim().length() > 0)) {
                    configurationProperties.put("LICENSE_FILE", licensePath);
                }
            } else if (HOST_ID_PROPERTY.equals(name)) {
                final String hostName = props.getProperty(HOST_ID_PROPERTY);

                if ((hostName != null) && (hostName.trim().length() > 0)) {
                    // hostID feeds SERVER_HOST, the same key a host specification would set.
                    configurationProperties.put("SERVER_HOST", hostName);
                }
            } else {
                throw new com.mia.itmf.lm.core.LmException(MessageFormat.format(
                    "Invalid GAP properties file \"{0}\" : unrecognized property {1}, "
                        + "expecting one of [{2}, {3}, {4}, {5}]", gapPropertiesFile, name, LICENSE_FILE_PROPERTY,
                    PASSWORD_PROPERTY, USER_NAME_PROPERTY, HOST_ID_PROPERTY));
            }
        }

        // final check
        if (configurationProperties.containsKey("LICENSE_FILE") || configurationProperties.containsKey("SERVER_HOST")) {
            // ok
        } else {
            // A user name or password alone is not enough: a license file or a host must remain
            // after blanks are skipped.
            throw new com.mia.itmf.lm.core.LmException(MessageFormat.format(
                "Invalid GAP properties file \"{0}\" : either a license file or server host"
                    + "name should be provided", gapPropertiesFile));
        }
    }

    /**
     * loads the flex license file
     *
     * @param configurationProperties the forwarded object to {@link ILmFactory ILmFactory}
     * @param licenseDirectory the directory containing the flex license file
     * @throws com.mia.itmf.lm.core.LmException if no license file has been found
     * @see #MIA_LIC_FILE_NAME
     * @see #MIA_REDIRECT_LIC_FILE_NAME
     */
    private static void loadFlexLicenseFile(final Map<String, Object> configurationProperties, File licenseDirectory) throws
        com.mia.itmf.lm.core.LmException {
        // mia.lic wins when both files exist; only the file found first is stored.
        File licenseFile = new File(licenseDirectory, MIA_LIC_FILE_NAME);

        if (!licenseFile.isFile()) {
            licenseFile = new File(licenseDirectory, MIA_REDIRECT_LIC_FILE_NAME);
        }

        if (!licenseFile.isFile()) {
            throw new com.mia.itmf.lm.core.LmException("No FLEX license configuration has been found, either a " + MIA_LIC_FILE_NAME + " "
                + "or a " + MIA_REDIRECT_LIC_FILE_NAME + " should be provided");
        }

        configurationProperties.put("LICENSE_FILE", licenseFile);
    }

    /**
     * returns the available features names
     *
     * @param lm the {@link ILmManager ILmManager} object whose available features is retrieved
     * @return the list of available features to use
     */
    public static List<String> getAvailableFeaturesName(final ILmManager lm) {
        List<String> list = null;

        // A NullLmManager is never asked: it counts as having no features.
        if ((lm != null) && !(lm instanceof NullLmManager)) {
            list = lm.getAvailableFeaturesNames();
        }

        // Never returns null; the empty list is immutable, so callers cannot add to it.
        if (list == null) {
            list = Collections.emptyList();
        }

        return list;
    }

}
