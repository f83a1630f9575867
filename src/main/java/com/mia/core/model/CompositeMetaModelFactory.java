/*
 * Subtype of MetaModelFactory that declares no methods of its own.
 */
package com.mia.core.model;

@Deprecated
public interface CompositeMetaModelFactory extends MetaModelFactory
{

}
