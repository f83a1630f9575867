/*
 * Metamodel factory for one metamodel, exposing its root container by name and as a meta-object.
 * It can optionally build a profile resolver and a model comparator, each with a matching
 * has-method.
 */
package com.mia.core.model;

import com.mia.openapi.MIAObjectComparator;
import com.mia.openapi.io.model.ProfileResolver;
import com.mia.openapi.reflect.RefMetaObject;

@Deprecated
public interface SingleMetaModelFactory extends MetaModelFactory
{
	

	String getRootContainerName();
	
	RefMetaObject getRootContainer();


	boolean hasProfileResolver();

	ProfileResolver createProfileResolver() throws InstantiationException;

	boolean hasModelComparator();

	MIAObjectComparator createModelComparator() throws InstantiationException;
}
