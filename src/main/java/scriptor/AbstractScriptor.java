/*
 * Picks and opens a license feature for a tool, records the outcome, and keeps the tool's log
 * managers in order. initializeLicense first turns the stored edition and distribution into a
 * feature code and walks the best matching configurations. It opens a connection for each until
 * one is not refused, then lets the listener pick among displayable configurations, and last falls
 * back to a community feature. Every license message goes both to the current log manager's
 * consoles and to an in-memory StringConsole, which logManagerAvailable replays into each log
 * manager that arrives later. The lists of available feature names and displayable configurations
 * are built once and reused until resetDisplayableConfigurations clears them. The constructor
 * registers the instance with the log listener registry and close unregisters it.
 */
package scriptor;

import com.mia.core.AbstractProperties;
import com.mia.core.console.StringConsole;
import com.mia.core.lm.LmUtil;
import com.mia.core.lm.MiaConfiguration;
import com.mia.core.lm.ToolLmConnectionListener;
import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.ILmConnectionListener;
import com.mia.itmf.lm.core.ILmFactory;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.studio.kernel.log.ILogManagerListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractScriptor implements ILogManagerListener
{
    /**
     * May be null until setLogManager or logManagerAvailable supplies one, and may be a
     * MultiLogManager wrapping several managers.
     */
    private LogManager           logManager;
    /**
     * Holds the manager replaced by installHeadlessLogManager so uninstallHeadlessLogManager can
     * put it back.
     */
    private LogManager           savedLogManager;

    /**
     * Buffers the license messages so they can be written into log managers that register after
     * licensing has run.
     */
    private StringConsole        stringConsole        = new StringConsole();
    /**
     * Passed as the version of every feature checked or compared, and the source of
     * getMajorRelease.
     */
    private static final String  LICENSE_VERSION      = "90.20";

    /**
     * Null means not yet computed; filled lazily by getAvailableLicenseFeatures.
     */
    private List<String>         availableFeatureNames;
    /**
     * Null means not yet computed; filled lazily by getDisplayableConfigurations.
     */
    private List<MiaConfiguration>  displayableConfigurations;

    /**
     * Packs a version into one int as major*10000 + minor*100 + patch, so "9.2.0" gives 90200 and
     * "9.2.0-rc" also gives 90200, since any suffix must start with a non-digit.
     */
    public static int getVersionNumber(String version)
    {
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)([^\\d].*)?").matcher(version);
        if (matcher.matches())
        {
            return Integer.parseInt(matcher.group(1)) * 10000 + Integer.parseInt(matcher.group(2)) * 100 + Integer.parseInt(matcher.group(3));
        }

        // Two-part versions get a patch of zero, so "9.2" and "9.2 beta" both give 90200.
        matcher = Pattern.compile("(\\d+)\\.(\\d+)([^\\d].*)?").matcher(version);
        if (matcher.matches())
        {
            return Integer.parseInt(matcher.group(1)) * 10000 + Integer.parseInt(matcher.group(2)) * 100;
        }

        // Anything else, such as "9" or an empty string, yields 0 rather than an exception.
        return 0;
    }

    protected AbstractScriptor()
    {
        super ();
        // From here on the registry may call logManagerAvailable on this instance, until close
        // removes it.
        ILogManagerListener.REGISTRY.addListener(this);
    }

    public LogManager getLogManager()
    {
        return logManager;
    }

    public void setLogManager(LogManager logManager)
    {
        this.logManager = logManager;
    }

    public abstract String getName();

    public abstract AbstractProperties getProperties();

    public abstract AbstractScriptorEdition getEdition();

    protected abstract void setEdition(String editionCode,boolean community);

    public abstract boolean isSilent();

    /**
     * @return The license feature prefix for the current tool.
     */
    protected abstract String getLicensePrefix();

    /**
     * The license version.
     * 
     * @return A string representing the license version.
     */
    public static String getLicenseVersion()
    {
        return LICENSE_VERSION;
    }

    /**
     * Reads the first digit of LICENSE_VERSION as the major number and the next two digits, one on
     * each side of the dot, as the minor. For "90.20", posPoint is 2, major is "9" and rest is "0"
     * + "2" = "02", which parses to 2, giving "9.2".
     */
    public static String getMajorRelease()
    {
        int posPoint = LICENSE_VERSION.indexOf(".");
        String major = LICENSE_VERSION.substring(0, posPoint - 1);
        String rest = LICENSE_VERSION.substring(major.length(), posPoint) + LICENSE_VERSION.substring(posPoint + 1, posPoint + 2);
        int minor = Integer.parseInt(rest);

        return major + "." + minor;
    }

    public static String getRelease()
    {
        return "9.2.0";
    }

    public abstract ILmConnection getConnection();

    public abstract void openConnection(String featureName, ILmConnectionListener listener);

    protected abstract ILmManager getLicenseManager();

    /**
     * Runs up to three phases and returns the edition code that was handed to setEdition. That
     * code is the previous feature name unless the listener-driven phase ran.
     */
    protected String initializeLicense(ToolLmConnectionListener listener)
    {
        // Prefix for every message, built from the tool name with "Mia-" removed.
        String pre = MessageFormat.format("[{0} License information] ", getName().replace("Mia-", ""));
        String editionCode = getPreviousFeatureName();
        // The community flag comes from the stored distribution, compared to "Community" ignoring
        // case.
        boolean community = getProperties().getDistribution().equalsIgnoreCase(AbstractScriptorEdition.Distribution.COMMUNITY.getName());

        boolean unavailable = true;
        MiaConfiguration configuration = MiaConfiguration.selectMiaConfigurationByFeatureName(editionCode);
        // Phase one starts from the configuration matching the previously used feature code. Each
        // pass asks for the most matching configuration among the available features and tries it,
        // stopping on a connection that is not refused or on NO_LICENSE.
        while (unavailable && configuration != MiaConfiguration.NO_LICENSE)
        {
            configuration = selectNextConfiguration(configuration);

            if (configuration != MiaConfiguration.NO_LICENSE)
            {
                openConnection(configuration.getPrefixedFeatureName(getLicensePrefix()), listener);
                // For a community distribution a refusal does not count as unavailable, so the
                // loop stops after the first connection it opens.
                unavailable = getConnection().isRefused() && !community;
                // The availability flag is stored on the configuration and later read by
                // selectConfiguration to decide whether to prompt.
                configuration.setAvailable(!unavailable);

                if (unavailable)
                {
                    String message = MessageFormat.format("{0}{1} {2} unavailable : {3}", pre, new Date(System.currentTimeMillis()), configuration.getPrefixedFeatureName(getLicensePrefix()),
                            getConnection().getConnectionError());

                    getLogManager().getErrConsole().submitRequest(message);
                    stringConsole.submitRequest(message);
                }
            }
        }

        // This point is reached only when phase one yielded no connection, so unavailable is still
        // true here. Setting configuration to null lets the second loop start.
        if (configuration == MiaConfiguration.NO_LICENSE)
        {
            configuration = null;
            while (unavailable && configuration != MiaConfiguration.NO_LICENSE)
            {
                // selectConfiguration may return NO_LICENSE, which still gets a connection attempt
                // and then ends the loop. Refused picks are marked unavailable, so repeated passes
                // narrow the choices.
                configuration = selectConfiguration(listener);
                editionCode = configuration.getPrefixedFeatureName(getLicensePrefix());

                openConnection(configuration.getPrefixedFeatureName(getLicensePrefix()), listener);
                // Unlike phase one, there is no community exemption here, so a refusal always
                // counts.
                unavailable = getConnection().isRefused();
                configuration.setAvailable(!unavailable);

                if (unavailable && configuration != MiaConfiguration.NO_LICENSE)
                {
                    String message = MessageFormat.format("{0}{1} {2} unavailable : {3}", pre, new Date(System.currentTimeMillis()), configuration.getPrefixedFeatureName(getLicensePrefix()),
                            getConnection().getConnectionError());

                    getLogManager().getErrConsole().submitRequest(message);
                    stringConsole.submitRequest(message);
                }
            }
        }

        // Last resort: a community feature is opened, and its result is recorded on the NO_LICENSE
        // configuration object. editionCode keeps the value from phase two.
        if (configuration != null && configuration == MiaConfiguration.NO_LICENSE)
        {
            String edition = getProperties().getEdition();

            // if no license found, but old name was "Developer" then open a connection for the Developer Community Edition
            if (edition.length() > 0 && edition.equals(AbstractScriptorEdition.Edition.DEVELOPER.getName()))
            {
                openConnection(MiaConfiguration.DEVELOPER_COM.getPrefixedFeatureName(getLicensePrefix()), listener);
            }
            else
            // open a connection for the Architect Community Edition by default
            {
                openConnection(MiaConfiguration.ARCHITECT_COM.getPrefixedFeatureName(getLicensePrefix()), listener);
            }

            unavailable = getConnection().isRefused();
            configuration.setAvailable(!unavailable);
        }

        // Must run before the summary below, since getEdition() in the final message reports what
        // this sets.
        setEdition(editionCode,community);

        // On failure it lists every feature the manager reports, not only those with the tool
        // prefix, to show why none could be used.
        if (unavailable && !community)
        {
            String message = MessageFormat.format("{0}{1} No license could be retrieved", pre, new Date(System.currentTimeMillis()));
            getLogManager().getErrConsole().submitRequest(message);
            stringConsole.submitRequest(message);

            List availableFeaturesName = LmUtil.getAvailableFeaturesName(getLicenseManager());
            // An empty list is taken as no reachable server or no license file.
            if (availableFeaturesName.isEmpty())
            {
                message = MessageFormat.format("{0}{1} License server not found or not started, or no license file found.", pre, new Date(System.currentTimeMillis()));
                getLogManager().getErrConsole().submitRequest(message);
                stringConsole.submitRequest(message);
            }
            else
            {
                message = MessageFormat
                        .format(
                                "{0}{1} Found features : {2}\n{0}{1} Licenses for these features may :\n\t- have expired,\n\t- be already used by someone else,\n\t- not match the expected version number.\nOr the licence file is corrupted or mistaken.",
                                pre, new Date(System.currentTimeMillis()), availableFeaturesName);
                getLogManager().getErrConsole().submitRequest(message);
                stringConsole.submitRequest(message);
            }
        }
        else if (configuration != null && !unavailable)
        {
            String message = MessageFormat.format("{0}{1} Obtained feature : {2}", pre, new Date(), configuration.getPrefixedFeatureName(getLicensePrefix()));
            getLogManager().getOutConsole().submitRequest(message);
            stringConsole.submitRequest(message);

            message = MessageFormat.format("{0}{1} Feature provided by : {2}", pre, new Date(), getConnection().getElectedLicenseKeySupplier());
            getLogManager().getOutConsole().submitRequest(message);
            stringConsole.submitRequest(message);
        }

        String message = MessageFormat.format("{0}{1} Current configuration : {2}", pre, new Date(), getEdition());
        getLogManager().getOutConsole().submitRequest(message);
        stringConsole.submitRequest(message);

        return editionCode;
    }

    /**
     * Builds the license prefix, the upper-cased edition and, for the community distribution, the
     * "_COM" suffix. Edition "Architect" with distribution "Community" gives prefix +
     * "ARCHITECT_COM". It returns an empty string, and logs "None", when either property is empty.
     */
    private String getPreviousFeatureName()
    {
        String pre = MessageFormat.format("[{0} License information] ", getName().replace("Mia-", ""));
        String editionCode = "";

        String edition = getProperties().getEdition();
        String distribution = getProperties().getDistribution();

        String text = "None";
        if (edition.length() > 0 && distribution.length() > 0)
        {
            text = edition + " " + distribution;
        }

        String message = MessageFormat.format("{0}{1} Previous used configuration : {2}.", pre, new Date(), text);
        getLogManager().getOutConsole().submitRequest(message);
        stringConsole.submitRequest(message);

        if (edition.length() > 0 && distribution.length() > 0)
        {
            editionCode = getLicensePrefix() + edition.toUpperCase();
            if (distribution.equalsIgnoreCase(AbstractScriptorEdition.Distribution.COMMUNITY.getName()))
            {
                editionCode += AbstractScriptorEdition.Distribution.COMMUNITY.getSuffix();
            }
        }

        return editionCode;
    }

    /**
     * Retrieves (once) and returns the available features whose names start with the tool's license prefix.
     */
    private List<String> getAvailableLicenseFeatures(ILmManager manager)
    {
        if (availableFeatureNames == null)
        {
            availableFeatureNames = new ArrayList<>();
            List<String> availables = LmUtil.getAvailableFeaturesName(manager);
            for (String availableFeatureName : availables)
            {
                if (availableFeatureName.startsWith(getLicensePrefix()))
                {
                    if (isLicenseAvailable(availableFeatureName, manager))
                    {
                        availableFeatureNames.add(availableFeatureName);
                    }
                }
            }

            String pre = MessageFormat.format("[{0} License information] ", getName().replace("Mia-", ""));
            String message = MessageFormat.format("{0}{1} Retrieving licenses information from : {2}", pre, new Date(), manager.getLicenseKeySuppliers());
            getLogManager().getOutConsole().submitRequest(message);
            stringConsole.submitRequest(message);
        }

        return availableFeatureNames;
    }

    private MiaConfiguration selectNextConfiguration(MiaConfiguration configuration)
    {
        // Delegates the choice to the configuration itself, using the cached prefix-filtered
        // available features.
        return configuration.getMostMatchingConfiguration(getAvailableLicenseFeatures(getLicenseManager()), getLicensePrefix());
    }

    /**
     * Returns NO_LICENSE when nothing usable remains. The listener's choice is returned as given,
     * without checking its availability flag.
     */
    private MiaConfiguration selectConfiguration(ToolLmConnectionListener listener)
    {
        MiaConfiguration configuration = MiaConfiguration.NO_LICENSE;

        List<MiaConfiguration> displayableConfigurations = getDisplayableConfigurations();

        boolean one = false;
        for (MiaConfiguration miaConfiguration : displayableConfigurations)
        {
            // True when at least one displayable configuration is still flagged available, meaning
            // no attempt has refused it so far.
            one = one || miaConfiguration.getAvailable();
        }

        // Only a real choice, with several entries and at least one still available, prompts the
        // listener; otherwise the first entry is used only if it is still available.
        if (displayableConfigurations.size() > 1 && one)
        {
            getLogManager().getOutConsole().submitRequest("Selecting the needed edition and distribution...");
            configuration = listener.getSelectedConfiguration(displayableConfigurations);
            String message = MessageFormat.format("[{2} License information] {0} Selected feature : {1}", new Date(System.currentTimeMillis()),
                    configuration.getPrefixedFeatureName(getLicensePrefix()), getName().replace("Mia-", ""));

            getLogManager().getOutConsole().submitRequest(message);
        }
        else
        {
            if (displayableConfigurations.size() > 0 && displayableConfigurations.get(0).getAvailable())
            {
                configuration = displayableConfigurations.get(0);
            }
        }

        return configuration;
    }

    /**
     * Returns (computed once) the known MiaConfiguration entries whose prefixed feature names are among the available license features.
     */
    public List<MiaConfiguration> getDisplayableConfigurations()
    {
        return getDisplayableConfigurations(getLicenseManager());
    }

    /**
     * Returns (computed once) the known MiaConfiguration entries whose prefixed feature names are among the available license features,
     * marking each of them as having a token.
     */
    public List<MiaConfiguration> getDisplayableConfigurations(ILmManager manager)
    {
        if (displayableConfigurations == null)
        {
            displayableConfigurations = new ArrayList<>();
            List<String> featureNames = getAvailableLicenseFeatures(manager);
            for (MiaConfiguration configuration : MiaConfiguration.CONFIGURATIONS)
            {
                if (featureNames.contains(ILmFactory.INSTANCE.createLmFeature(configuration.getPrefixedFeatureName(getLicensePrefix()), getLicenseVersion()).getName()))
                {
                    displayableConfigurations.add(configuration);
                    // Marks the configuration object from MiaConfiguration.CONFIGURATIONS itself,
                    // so the flag stays after resetDisplayableConfigurations.
                    configuration.setHasToken(true);
                }
            }
        }
        return displayableConfigurations;
    }

    /**
     * Clearing both caches makes the next lookup query the license manager again and re-test each
     * feature.
     */
    public void resetDisplayableConfigurations()
    {
        displayableConfigurations = null;
        availableFeatureNames = null;
    }

    /**
     * 
     * @return true if a license exists for the specified feature
     */
    public boolean existsLicense(String featureName)
    {
        // Only features that have the tool prefix and passed the availability test when the cache
        // was built count. The first call may trigger that query.
        return getAvailableLicenseFeatures(getLicenseManager()).contains(featureName);
    }

    /**
     * Check whether a feature license can be obtained or not.
     * 
     * @return A boolean stating the feature license is available or not.
     */
    public boolean isLicenseAvailable(String featureName)
    {
        return isLicenseAvailable(featureName, getLicenseManager());
    }

    /**
     * Check whether a feature license can be obtained or not.
     * 
     * @return A boolean stating the feature license is available or not.
     */
    public boolean isLicenseAvailable(String featureName, ILmManager manager)
    {
        boolean available = false;

        String pre = MessageFormat.format("[{2} License information] {0} Testing availability for feature named \"{1}\" : ", new Date(System.currentTimeMillis()), featureName, getName().replace(
                "Mia-", ""));
        String error = manager.checkFeatureAvailability(ILmFactory.INSTANCE.createLmFeature(featureName, getLicenseVersion()));
        if (error == null)
        {
            getLogManager().getOutConsole().submitRequest(pre + "available");
            available = true;
        }
        else
        {
            getLogManager().getOutConsole().submitRequest(pre + error);
        }

        return available;
    }

    protected void checkMagicDrawPath()
    {
        // do nothing by default
    }

    /**
     * Creates/get the {@link LogManager} for headless appplication. If the current log manager is organized in an hierarchical way
     * (multi-loggers), then the method reorganizes these information to create a "flat" log manager.
     * 
     * @return A "flat" {@link LogManager} ignoring the UI layer ({@code ScriptorUILogManager}).
     */
    private LogManager buildHeadlessLogManager()
    {
        final LogManager currentLogManager = getLogManager();

        List<LogManager> result = new ArrayList<>();
        collectLogManagers(result, currentLogManager);

        final LogManager logManager;
        if (result.size() == 1)
            logManager = result.get(0);
        else
            logManager = new MultiLogManager(result.toArray(new LogManager[result.size()]));

        return logManager;
    }

    /**
     * Recursive parsing of <i>current</i> logger to fill the <i>list</i>.
     * 
     * @param list
     *            The list to fill.
     * @param currentLog
     *            The <i>current</i> logger.
     */
    private static void collectLogManagers(List<LogManager> list, LogManager currentLog)
    {
        // Descends depth-first through nested MultiLogManagers, keeping leaf order. Leaves are
        // dropped when their class's simple name is "ScriptorUILogManager".
        if (currentLog instanceof MultiLogManager)
        {
            LogManager[] logs = ((MultiLogManager) currentLog).getLogs();
            for (LogManager logManager : logs)
                collectLogManagers(list, logManager);
        }
        else if (!"ScriptorUILogManager".equals(currentLog.getClass().getSimpleName()))
        {
            list.add(currentLog);
        }
    }

    /**
     * Allows to use a Headless log manager.
     */
    public void installHeadlessLogManager()
    {
        // The saved manager must be taken before replacing it, because the headless one is built
        // from the current manager.
        this.savedLogManager = getLogManager();
        setLogManager(buildHeadlessLogManager());
    }

    /**
     * Restores the log manager saved by {@link #installHeadlessLogManager()}.
     */
    public void uninstallHeadlessLogManager()
    {
        // Does nothing if install was never called. The saved reference is kept after restoring.
        if (this.savedLogManager != null)
            setLogManager(this.savedLogManager);
    }

    /**
     * When a new {@link LogManager} is available, we must put it in the main {@link LogManager} of the backend.
     */
    public void logManagerAvailable(LogManager newLogManager)
    {
        // A MultiLogManager is extended in place by resetting it with a copy one element longer,
        // unless it already contains the new manager. A single manager is wrapped together with
        // the new one, and a null manager is simply replaced.
        if (this.logManager instanceof MultiLogManager)
        {
            MultiLogManager log = (MultiLogManager) this.logManager;
            if (!log.contains(newLogManager))
            {
                LogManager[] logs = ((MultiLogManager) this.logManager).getLogs();
                LogManager[] newLogs = new LogManager[logs.length + 1];
                System.arraycopy(logs, 0, newLogs, 0, logs.length);
                newLogs[logs.length] = newLogManager;
                log.reset(newLogs);
            }
        }
        else
        {
            if (this.logManager == null)
                this.logManager = newLogManager;
            else
                this.logManager = new MultiLogManager(new LogManager[] { this.logManager, newLogManager });
        }
        // dump inside the log console previous information found when retrieving the corresponding information.
        newLogManager.getOutConsole().write(stringConsole.getContent());
    }

    public void close()
    {
        // Stops registry callbacks to this instance. Nothing else is released.
        ILogManagerListener.REGISTRY.removeListener(this);
    }
}
