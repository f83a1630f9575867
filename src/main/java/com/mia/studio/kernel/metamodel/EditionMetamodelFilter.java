package com.mia.studio.kernel.metamodel;

import com.mia.metamodel.MetamodelConstants;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scriptor.AbstractScriptorEdition;

/**
 * Caches a decision per metamodel name. The two maps are used as sets, with key equal to value.
 */
public class EditionMetamodelFilter implements MetamodelFilter {
	public static final List<String> builtinMetamodelIds = Arrays.asList( new String[] { 
			MetamodelConstants.UML_METAMODEL_ID,
			MetamodelConstants.ECORE_METAMODEL_ID,
			MetamodelConstants.MODISCO_JAVA_MM,
			MetamodelConstants.EMPTY_MM_ID } );
	
	private final AbstractScriptorEdition edition;
	
	private final Map<String, String> rejected;	
	private final Map<String, String> accepted;
	
	//////////////////////////////////////////////////////////////
	// Lifecycle
	//////////////////////////////////////////////////////////////
	
	public EditionMetamodelFilter( AbstractScriptorEdition edition ) {
		this.edition = edition;
		rejected = new HashMap<String, String>();
		accepted = new HashMap<String, String>();
	}
	
	//////////////////////////////////////////////////////////////
	// Model filter implementation
	//////////////////////////////////////////////////////////////

	@Override
	public boolean accept(MetamodelDefinition model) {
		// A null model or a model with a null name is always rejected.
		String modelId = null;
		if( model != null )
			modelId = model.getName();
		if( modelId == null )
			return false;
		
		// Do not accept already rejected metamodels (dynamic user selection)
		if( rejected.get( modelId ) != null )
			return false;
		
		// Accept already added metamodels (dynamic user selection)
		if( accepted.get( modelId ) != null )
			return true;
		
		// Accept builtin metamodels when are not previously rejected
		if( builtinMetamodelIds.contains( modelId ) )
			return true; 
		
		// If edition does not support other metamodels, every non builtin metamodel will be rejected
		if( !getEdition().canUseMetamodelsOtherThanUML() ) {
			rejected.put( modelId, modelId );
			return false;
		}
		
		// Otherwise go accept it and put it into the accepted set
		accepted.put( modelId, modelId );
		return true;	
	}

	/**
	 * Add a metamodel to the exclusion list
	 */
	public void exclude( String modelId ) {
		if( modelId != null && !builtinMetamodelIds.contains( modelId ) ) {
			rejected.put( modelId, modelId );
			accepted.remove( modelId );
		}	
	}

	public AbstractScriptorEdition getEdition() {
		return edition;
	}
}
