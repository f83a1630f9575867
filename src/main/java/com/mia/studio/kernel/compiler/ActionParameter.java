/*
 * A named, typed action parameter with a flag marking system parameters. Equality and hash code
 * use the name alone, so two parameters with the same name but different types are equal; Action's
 * duplicate checks in addParameter and setParameters rely on this.
 */
package com.mia.studio.kernel.compiler;

import com.mia.studio.kernel.compiler.internal.classloading.ClassLoaderUtils;

/*
 * Represents an action parameter.
 */
public class ActionParameter {
	
	private String name;
	private String type;
	private boolean system = false;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public ActionParameter(String name, String type) {
		this(name, type, false);
	}

	public ActionParameter(String name, Class<?> type) {
		this(name, type, false);
	}
	
	/**
	 * The class is turned into a type name string here.
	 */
	public ActionParameter(String name, Class<?> type, boolean system) {
		// The Class is turned into a type name once, through ClassLoaderUtils; the Class object
		// itself is not kept.
		this(name, ClassLoaderUtils.getTypeName(type), system);
	}
	
	public ActionParameter(String name, String type, boolean system) {
		this.name = name;
		this.type = type;
		this.system = system;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ActionParameter) {
			String other = ((ActionParameter)obj).getName();		
			result = other.equals(getName());
		}
		return result;
	}

	public String getType() {
		return type;
	}

	public boolean isSystem() {
		return system;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}
