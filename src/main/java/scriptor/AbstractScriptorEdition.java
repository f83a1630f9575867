package scriptor;

import com.mia.itmf.lm.core.LmException;
import com.mia.metamodel.MetamodelFilter;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.ConnectorException;
import com.mia.studio.kernel.metamodel.EditionMetamodelFilter;

/**
 * The abstract {@link AbstractScriptorEdition} class defines the structure of the edition, i.e. which features are supported in the edition.
 *
 */
public abstract class AbstractScriptorEdition
{
    /**
     * The edition information.
     */
    private Edition edition;
    
    /**
     * The distribution information.
     */
    private Distribution distribution;
    
    /**
     * The metamodel filter associated with this edition
     */
    private MetamodelFilter metamodelFilter;
    
    /**
     * Constructor.
     */
    protected AbstractScriptorEdition(Edition edition)
    {
        // Without an explicit distribution the edition is Enterprise.
        this.edition = edition;
        this.distribution = Distribution.ENTERPRISE;
    }
    
    /**
     * Constructor.
     */
    protected AbstractScriptorEdition(Edition edition,Distribution distribution)
    {
        this.edition = edition;
        this.distribution = distribution;
    }
    
    /**
     * Gets the edition.
     * 
     * @return the edition.
     */
    public Edition getEdition()
    {
        return edition;
    }

    /**
     * Gets the distribution.
     * 
     * @return the distribution.
     */
    public Distribution getDistribution()
    {
        return distribution;
    }
    
    public abstract char[] getFeatureName();
    
    @Override
    public String toString()
    {
        // Enum constants print by their names, e.g. "ARCHITECT ENTERPRISE". This text appears in
        // the license log as the current configuration.
        return getEdition() + " " + getDistribution();
    }

    /**
     * Enumeration of all possible {@link Distribution}.
     *
     */
    public static enum Distribution
    {
        /**
         * The enterprise feature named suffix.
         */
        ENTERPRISE("Enterprise", ""),
        
        /**
         * The community feature named suffix.
         */
        COMMUNITY("Community", "_COM");

        /**
         * The display name.
         */
        private String displayName;
        
        /**
         * The suffix in the feature name.
         */
        private String suffix;
        
        /**
         * Private constructor. 
         * 
         * @param displayName : the display name.
         * @param featureName : the feature name suffix.
         */
        private Distribution(String displayName, String featureName)
        {
            // The suffix is appended to feature names: "_COM" for Community and nothing for
            // Enterprise.
            this.displayName = displayName;
            this.suffix = featureName;
        }
        
        /**
         * The associated name.
         * 
         * @return the name.
         */
        public String getName()
        {
            return this.displayName;
        }
        
        /**
         * The associated suffix in the feature name.
         * 
         * @return the suffix.
         */
        public String getSuffix()
        {
            return this.suffix;
        }
        
        /**
         * Indicates if the distribution is the <code>COMMUNITY</code> one.
         * 
         * @return <code>true</code> if the distribution is the <code>COMMUNITY</code> one, else <code>false</code>.
         */
        public boolean isCommunity()
        {
            // indicates if the current distribution is the COMMUNITY one.
            if (this == COMMUNITY)
            {
                return true;
            }
            return false;
        }
        
        /**
         * The {@link Distribution} instance corresponding to a specific name.
         * 
         * @param distributionName
         *            The identifier for the {@link Distribution}.
         * @return The {@link Distribution} instance or <i>null</i> if there's no corresponding {@link Distribution}.
         */
        protected static Distribution named(String distributionName)
        {
            // Matches the display name case-insensitively, so "community" finds COMMUNITY. An
            // unknown name gives null.
            for (Distribution item : Distribution.values())
            {
                if (item.getName().equalsIgnoreCase(distributionName))
                {
                    return item;
                }
            }
            return null;
        }
    }
    
    /**
     * Enumeration of all possible {@link Edition}.
     *
     */
    public static enum Edition
    {
        /**
         * Architect edition.
         */
        ARCHITECT("Architect"),
        
        /**
         * Developer edition.
         */
        DEVELOPER("Developer");
        
        /**
         * The display name.
         */
        private String displayName;
        
        /**
         * Private constructor.
         * 
         * @param displayName the display name.
         */
        private Edition(String displayName)
        {
            this.displayName = displayName;
        }
        
        /**
         * The label.
         * 
         * @return the label.
         */
        public String getName()
        {
            return this.displayName;
        }
    }
    
    /**
     * Checks if the edition should throw an exception if the required distribution is not equal or above the corresponding current
     * distribution.
     * 
     * @param distributionName
     *            : the name of the required distribution.
     * @throws LmException
     *             : to indicate whether the current distribution is above the corresponding required distribution.
     */
    public void checkRequiredDistribution(String distributionName) throws LmException
    {
        // A null or unknown name passes without any check.
        checkRequiredDistribution(distributionName==null ? null : Distribution.named(distributionName));
    }

    /**
     * Checks if the edition should throw an exception if the required distribution is not equal or above the corresponding current
     * distribution.
     * 
     * @param distribution
     *            : the required distribution.
     * @throws LmException
     *             : to indicate whether the current distribution is above the corresponding required distribution.
     */
    public void checkRequiredDistribution(Distribution distribution) throws LmException
    {
        // Distributions rank by declaration order, ENTERPRISE before COMMUNITY. A current
        // distribution declared after the required one is rejected: Community fails where
        // Enterprise is required, while Enterprise passes either. Reordering or inserting
        // constants changes this ranking.
        if (distribution==null)
        {
        	return;
        }
        else if (getDistribution().compareTo(distribution)>0)
        {
            throw new LmException("The current distribution is '"+getDistribution().getName()+"'. The required distribution is '"+ distribution.getName()+"'.");
        }
    }

    /**
     * Checks if the edition should throw an exception if the {@link MiaResourceFactory}'s required distribution is not equal or above the
     * corresponding current distribution.
     * 
     * @param factory
     *            : the {@link MiaResourceFactory}.
     * @throws ConnectorException
     *             : to indicate whether the {@link MiaResourceFactory}'s required distribution is above the corresponding current one.
     */
    public void checkRequiredDistributionForConnector(MiaResourceFactory factory) throws ConnectorException
    {
        try
        {
            // A license failure is rethrown as a connector failure that names the factory and
            // keeps the original message.
            checkRequiredDistribution(factory.getRequiredDistribution());
        }
        catch (LmException e)
        {
            throw new ConnectorException("The connector '" + factory.getName() + "' is not authorized in the current distribution." + "\n" + e.getMessage());
        }
    }

    /**
     * Indicates if the current {@link AbstractScriptorEdition} is integrable.
     */
    public boolean isIntegrable()
    {
        return true;
    }
    
    /**
     * Indicates if the current {@link AbstractScriptorEdition} is allowed to use metamodel other than UML
     */
    public boolean canUseMetamodelsOtherThanUML()
    {
        return true;
    }
    
    /**
     * Returns the global metamodel filter for current edition. Applied this filter allows to filter objects (UML elements,
     * model elements...) that are not authorized for the edition.
     * 
     * @return the global metamodel filter for current edition;
     */
    public MetamodelFilter getMetamodelFilter() {
    	if (metamodelFilter == null) {
    		// Created lazily, once per edition instance, and reused afterwards.
    		metamodelFilter = new EditionMetamodelFilter(this);
    	}
    	return metamodelFilter;
    }
}
