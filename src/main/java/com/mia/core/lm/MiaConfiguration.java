package com.mia.core.lm;

import com.mia.studio.common.MiaCommonPlugin;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scriptor.AbstractScriptorEdition;

/**
 * Class offering a static API to access to all Mia configurations (based on
 * Mia's feature names). This class is also providing Mia license model to help
 * to build taxonomy of features.
 * 
 */
public class MiaConfiguration implements Comparable<MiaConfiguration> {
    /**
     * Static variables to access to all Mia configurations
     */
    public static final MiaConfiguration NO_LICENSE = new MiaConfiguration("NO_LICENSE");
    /**
     * Order matters for static initialisation. NO_LICENSE must be built before anything that names
     * it as a parent, and ARCHITECT before DEVELOPER.
     */
    public static final MiaConfiguration ARCHITECT_COM = new MiaConfiguration("ARCHITECT_COM", NO_LICENSE);
    public static final MiaConfiguration DEVELOPER_COM = new MiaConfiguration("DEVELOPER_COM", NO_LICENSE);
    public static final MiaConfiguration ARCHITECT = new MiaConfiguration("ARCHITECT", NO_LICENSE);
    /**
     * DEVELOPER is the only entry whose parent is a real edition, so parent searches from
     * DEVELOPER go through ARCHITECT before reaching NO_LICENSE.
     */
    public static final MiaConfiguration DEVELOPER = new MiaConfiguration("DEVELOPER", ARCHITECT);

    /**
     * NO_LICENSE is left out on purpose: the lookups below never match it by name and return it
     * only as the fallback. The first match in this order wins.
     */
    public static final MiaConfiguration[] CONFIGURATIONS = { ARCHITECT_COM, DEVELOPER_COM, ARCHITECT, DEVELOPER };

    /**
     * Static method to retrieve a Mia configuration by feature name
     * 
     * @param name
     * @return Mia configuration
     */
    public static final MiaConfiguration selectMiaConfigurationByFeatureName(String name) {
        // A null name throws here. A non-empty name must have at least four characters, or
        // substring(4) throws.
        if (name.length() > 0) {
            final String s1 = name.substring(4);
            // Only text up to the first underscore is dropped. For example "abcdX_ARCHITECT_COM"
            // gives s1 "X_ARCHITECT_COM" and s2 "ARCHITECT_COM". With no underscore, indexOf
            // returns -1, so all of s1 is kept.
            final String s2 = s1.substring(s1.indexOf("_") + 1);
            for (int i = 0; i < CONFIGURATIONS.length; i++) {
                if (CONFIGURATIONS[i].getFeatureName().equalsIgnoreCase(s2)) {
                    return CONFIGURATIONS[i];
                }
            }
        }
        return NO_LICENSE;
    }

    /**
     * Matches against getName(), e.g. "Architect Enterprise", ignoring case, not against the raw
     * feature name.
     */
    public static final MiaConfiguration selectMiaConfigurationByName(String name) {
        if (name.length() > 0) {
            for (int i = 0; i < CONFIGURATIONS.length; i++) {
                if (CONFIGURATIONS[i].getName().equalsIgnoreCase(name)) {
                    return CONFIGURATIONS[i];
                }
            }
        }
        return NO_LICENSE;

    }

    /**
     * These instances are shared statics, so this resets state for every caller. NO_LICENSE is not
     * in CONFIGURATIONS and keeps its flags.
     */
    public static final void resetAvailabilities() {
        for (int i = 0; i < CONFIGURATIONS.length; i++) {
            CONFIGURATIONS[i].setAvailable(true);
            CONFIGURATIONS[i].setHasToken(false);
        }
    }

    private String featureName; // feature name of configuration in the license

    /**
     * Both lists are filled only by linkToParent, which updates both sides together.
     */
    private List<MiaConfiguration> parentConfigurations = new ArrayList<MiaConfiguration>();
    private List<MiaConfiguration> childConfigurations = new ArrayList<MiaConfiguration>();

    private boolean available = true;

    private boolean hasToken = false;

    /**
     * Constructor without parent
     * 
     * @param featureName
     */
    private MiaConfiguration(String featureName) {
        this.featureName = featureName;
    }

    /**
     * Constructor with parent
     * 
     * @param featureName
     * @param parent
     */
    private MiaConfiguration(String featureName, MiaConfiguration parent) {
        this(featureName);
        linkToParent(parent);
    }

    /**
     * Constructor with parents
     * 
     * @param featureName
     * @param parents
     */
    private MiaConfiguration(String featureName, MiaConfiguration[] parents) {
        this(featureName);
        for (int i = 0; i < parents.length; i++) {
            linkToParent(parents[i]);
        }
    }

    /**
     * Only constructors call this, always with an already built parent, so the graph cannot form a
     * cycle.
     */
    private void linkToParent(MiaConfiguration parent) {
        this.parentConfigurations.add(parent);
        parent.childConfigurations.add(this);
    }

    /**
     * Getter of field featureName
     * 
     * @return the featureName
     */
    public String getFeatureName() {
        return featureName;
    }

    /**
     * Getter of field parents
     * 
     * @return the parents
     */
    public List<MiaConfiguration> getParentConfigurations() {
        return parentConfigurations;
    }

    /**
     * Setter of field parents
     * 
     * @param parents the parents to set
     */
    public void setParentConfigurations(List<MiaConfiguration> parents) {
        // Replaces only this side. The parents' child lists are left as they were.
        this.parentConfigurations = parents;
    }

    /**
     * NO_LICENSE is never prefixed, so callers can put its bare name in the available list.
     */
    public String getPrefixedFeatureName(String prefix) {
        if (this == NO_LICENSE) {
            return getFeatureName();
        } else {
            return prefix + getFeatureName();
        }
    }

    /**
     * Return an available feature name
     * 
     * @param availableFeatures
     * @param prefix
     * @return the prefixed feature name found, or the NO_LICENSE feature name
     */
    public String getAvailableFeatureNameForConfiguration(List<String> availableFeatures, String prefix) {
        if (availableFeatures.contains(getPrefixedFeatureName(prefix))) {
            return getPrefixedFeatureName(prefix);
        }
        // First pass: checks every direct parent before going any deeper.
        for (Iterator<MiaConfiguration> iterator = getParentConfigurations().iterator(); iterator.hasNext();) {
            MiaConfiguration parent = (MiaConfiguration) iterator.next();
            if (availableFeatures.contains(parent.getPrefixedFeatureName(prefix))) {
                return parent.getPrefixedFeatureName(prefix);
            }
        }
        // This loop returns on its first iteration, so only the first parent's ancestry is
        // searched further. With no parents (NO_LICENSE), it falls through to the NO_LICENSE name.
        for (Iterator<MiaConfiguration> iterator = getParentConfigurations().iterator(); iterator.hasNext();) {
            MiaConfiguration parent = (MiaConfiguration) iterator.next();
            return parent.getAvailableFeatureNameForConfiguration(availableFeatures, prefix);
        }
        return NO_LICENSE.featureName;
    }

    public MiaConfiguration getMostMatchingConfiguration(List<String> availableFeatures, String prefix) {
        // Community configurations are returned without checking the feature list or the available
        // flag.
        if (this.isCommunity()) {
            return this;
        }
        // Both conditions are needed: the license feature must be present and the configuration
        // must not be marked unavailable.
        if (availableFeatures.contains(getPrefixedFeatureName(prefix)) && getAvailable()) {
            return this;
        }
        return findAvailableParentConfiguration(availableFeatures, prefix);
    }

    private MiaConfiguration findAvailableParentConfiguration(List<String> availableFeatures, String prefix) {
        for (Iterator<MiaConfiguration> iterator = getParentConfigurations().iterator(); iterator.hasNext();) {
            MiaConfiguration parent = (MiaConfiguration) iterator.next();
            if (availableFeatures.contains(parent.getPrefixedFeatureName(prefix)) && parent.getAvailable()) {
                return parent;
            }
        }
        // Returns on its first iteration. Recursing through getMostMatchingConfiguration means a
        // community ancestor is accepted without a license check.
        for (Iterator<MiaConfiguration> iterator = getParentConfigurations().iterator(); iterator.hasNext();) {
            MiaConfiguration parent = (MiaConfiguration) iterator.next();
            return parent.getMostMatchingConfiguration(availableFeatures, prefix);
        }
        return NO_LICENSE;
    }

    /**
     * Getter of field children
     * 
     * @return the children
     */
    public List<MiaConfiguration> getChildConfigurations() {
        return childConfigurations;
    }

    /**
     * Direct children come first, then each child's descendants. For NO_LICENSE this gives
     * ARCHITECT_COM, DEVELOPER_COM, ARCHITECT, then DEVELOPER. A node reachable through two
     * parents would appear twice.
     */
    public List<MiaConfiguration> getAllChildConfigurations() {
        List<MiaConfiguration> results = new ArrayList<MiaConfiguration>();
        results.addAll(this.childConfigurations);
        for (MiaConfiguration childConfiguration : this.childConfigurations) {
            results.addAll(childConfiguration.getAllChildConfigurations());
        }
        return results;
    }

    /**
     * Getter of field name
     * 
     * @return the name
     */
    public String getName() {
        // For NO_LICENSE this yields "NO_LICENSE " with a trailing space, because the distribution
        // is empty.
        return getEdition() + " " + getDistribution();
    }

    /**
     * @return the edition
     */
    public String getEdition() {
        if (this == NO_LICENSE) {
            return getFeatureName();
        }
        String result;
        if (getFeatureName().indexOf("_") > 0) {
            // A fixed length of 9 covers "ARCHITECT" and "DEVELOPER", so "DEVELOPER_COM" gives
            // "DEVELOPER". A new name containing an underscore needs a nine-letter edition part.
            result = getFeatureName().substring(0, 9);
        } else {
            result = getFeatureName();
        }
        // getEditionType only resolves when this result equals an EditionType constant name, e.g.
        // "Developer".
        return StringUtils.capitalize(result.toLowerCase());
    }

    /**
     * Getter of field distribution
     * 
     * @return the distribution
     */
    public String getDistribution() {
        if (this == NO_LICENSE) {
            return "";
        }
        // The suffix must appear after the first character. A match at index 0 counts as
        // enterprise.
        if (featureName.indexOf(AbstractScriptorEdition.Distribution.COMMUNITY.getSuffix()) > 0) {
            return AbstractScriptorEdition.Distribution.COMMUNITY.getName();
        }
        return AbstractScriptorEdition.Distribution.ENTERPRISE.getName();
    }

    public boolean isCommunity() {
        // False for NO_LICENSE, whose distribution is the empty string.
        return getDistribution().equals(AbstractScriptorEdition.Distribution.COMMUNITY.getName());
    }

    public boolean isArchitect() {
        return getEdition().equals(AbstractScriptorEdition.Edition.ARCHITECT.getName());
    }

    /**
     * toString implementation
     */
    @Override
    public String toString() {
        if (getAvailable()) {
            return getName();
        } else {
            return "UNAVAILABLE => " + getName();
        }
    }

    /**
     * Getter of field available
     * 
     * @return the available
     */
    public boolean getAvailable() {
        return available;
    }

    /**
     * Setter of field available
     * 
     * @param available the available to set
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Getter of field hasToken
     * 
     * @return the hasToken
     */
    public boolean getHasToken() {
        return hasToken;
    }

    /**
     * Setter of field hasToken
     * 
     * @param hasToken the hasToken to set
     */
    public void setHasToken(boolean hasToken) {
        this.hasToken = hasToken;
    }

    /**
     * Compare this configuration with the configuration parameter.
     */
    public int compareTo(MiaConfiguration configuration) {

        // take it to top if configuration is available and param isn't, or with token
        if (getAvailable() && !configuration.getAvailable()) {
            return -1;
        }
        if (!getAvailable() && configuration.getAvailable()) {
            return 1;
        }
        if (getHasToken() && !configuration.getHasToken()) {
            return -1;
        }
        if (!getHasToken() && configuration.getHasToken()) {
            return 1;
        }

        // MIN_VALUE marks "edition types unknown", so the names decide. An enum compareTo returns
        // an ordinal difference and never this value.
        int compare = Integer.MIN_VALUE;
        EditionType myEdition = this.getEditionType();
        EditionType commingEdition = configuration.getEditionType();
        if (myEdition != null && commingEdition != null) {
            // Negated so that later enum constants sort first. Architect against Developer gives 1
            // - 0 = 1, negated to -1, so Architect comes first.
            compare = -myEdition.compareTo(commingEdition);
        }
        if (compare == 0) {
            DistributionType myDistribution = this.getDistributionType();
            DistributionType commingDistribution = configuration.getDistributionType();
            if (myDistribution != null && commingDistribution != null) {
                compare = -myDistribution.compareTo(commingDistribution);
            }
        }
        // let the names declare the winner
        if (compare == Integer.MIN_VALUE) {
            compare = (this.getName()).compareTo(configuration.getName());
        }
        return compare;
    }

    /**
     * Declaration order sets the compareTo ranking: Enterprise sorts before Community.
     */
    public static enum DistributionType {
        Community, Enterprise
    }

    /**
     * Declaration order sets the compareTo ranking: Architect sorts before Developer.
     */
    public static enum EditionType {
        Developer, Architect
    }

    /**
     * @return the edition type, or null if the edition is not a known type
     */
    public EditionType getEditionType() {
        EditionType myEdition = null;
        try {
            // An unknown edition, e.g. "NO_LICENSE", makes valueOf throw. That exception is logged
            // and null is returned.
            myEdition = EditionType.valueOf(getEdition());
        } catch (Exception e) {
            DebugUtils.debug(MiaCommonPlugin.getDefault(), e.getMessage());
        }
        return myEdition;
    }

    /**
     * @return the distribution type, or null if the distribution is not a known type
     */
    public DistributionType getDistributionType() {
        DistributionType myDistribution = null;
        try {
            // NO_LICENSE has an empty distribution, so valueOf throws and null is returned.
            myDistribution = DistributionType.valueOf(getDistribution());
        } catch (Exception e) {
            DebugUtils.debug(MiaCommonPlugin.getDefault(), e.getMessage());
        }
        return myDistribution;
    }
}
