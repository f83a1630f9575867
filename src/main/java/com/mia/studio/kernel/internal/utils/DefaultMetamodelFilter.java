/*
 * Decides by name whether a metamodel may be used. Null metamodels and null names are refused, and
 * community names pass without asking the edition. Any other name passes only if the edition
 * allows non-UML metamodels, and that verdict is cached per name, so the edition is asked once;
 * exclude() overrides a cached acceptance.
 */
package com.mia.studio.kernel.internal.utils;

import com.mia.metamodel.MetamodelConstants;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scriptor.AbstractScriptorEdition;

public class DefaultMetamodelFilter implements MetamodelFilter {

	public static final List<String> COMMUNITY_METAMODELS = Arrays.asList(
		MetamodelConstants.UML_METAMODEL_ID,
		MetamodelConstants.ECORE_METAMODEL_ID,
		MetamodelConstants.MODISCO_JAVA_MM,
		MetamodelConstants.EMPTY_MM_ID);

	private final AbstractScriptorEdition fEdition;

	private final Map<String, String> fExcluded;

	private final Map<String, String> fAccepted;

	public DefaultMetamodelFilter(final AbstractScriptorEdition pEdition) {
		fEdition = pEdition;
		fExcluded = new HashMap<String, String>();
		fAccepted = new HashMap<String, String>();
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean accept(final MetamodelDefinition pMetamodel) {

		String metamodelName = null;
		if(pMetamodel != null) {
			metamodelName = pMetamodel.getName();
		}
		boolean result;
		if (metamodelName == null) {
			result = false;
		} else if (fExcluded.get(metamodelName) != null) {
			result = false;
		} else if (fAccepted.get(metamodelName) != null) {
			result = true;
		} else if (COMMUNITY_METAMODELS.contains(metamodelName)) {
			result = true;
		} else if (getEdition().canUseMetamodelsOtherThanUML() == false) {
			result = false;
			fExcluded.put(metamodelName, metamodelName);
		} else {
			result = true;
			fAccepted.put(metamodelName, metamodelName);
		}
		return result;
	}

	public void exclude(final String pMetamodelName) {
		// Community names are ignored, so they always stay accepted.
		if (pMetamodelName != null && !COMMUNITY_METAMODELS.contains(pMetamodelName)) {
			fExcluded.put(pMetamodelName, pMetamodelName);
			fAccepted.remove(pMetamodelName);
		}
	}

	public AbstractScriptorEdition getEdition() {
		return fEdition;
	}
}
