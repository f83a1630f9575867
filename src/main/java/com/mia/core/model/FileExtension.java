/*
 * Supported file extension with a description and a default flag, comparable with other
 * extensions.
 */
package com.mia.core.model;

@Deprecated
public interface FileExtension extends Comparable
{

	String getExtension();
	

	String getDescription();

	
	boolean isDefault();
}
