/*
 * Same shape as ActionParameter, but the type is held as a JDT IType instead of a type name
 * string; equality and hash code again depend on the name alone.
 */
package com.mia.studio.kernel.compiler;

import org.eclipse.jdt.core.IType;

/*
 * Represents an action parameter.
 */
public class ActionParameterIType {
	
	private String name;
	private IType type;
	private boolean system = false;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public ActionParameterIType(String name, IType type) {
		this(name, type, false);
	}

	
	public ActionParameterIType(String name, IType type, boolean system) {
		this.name = name;
		this.type = type;
		this.system = system;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ActionParameterIType) {
			String other = ((ActionParameterIType)obj).getName();		
			result = other.equals(getName());
		}
		return result;
	}

	public IType getType() {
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
