package com.mia.core.compiler;

/**
 * Define a method parameter: name, type and whether it is a system parameter.
 */
public class ActionParameter {

	private String name;

	private Class type;
	
	/**
	 * A system parameter skips the type check in Action.evaluate(List).
	 */
	private boolean system = false;
	
	/**
	 * @return parameter name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 * @return parameter name
	 */
	@Override
	public String toString() {
	    return getName();
	}

	/**
	 * Create a non-system function parameter. Do not
	 * check parameter name
	 * 
	 * @param name
	 *            parameter name
	 * @param type
	 *            parameter type
	 * @see ActionParameter
	 */
	public ActionParameter(String name, Class type) {
		this(name, type, false);
	}
	
	/**
	 * Create a function parameter. Do not
	 * check parameter name
	 * 
	 * @param name
	 *            parameter name
	 * @param type
	 *            parameter type
	 * @param system
	 *            true if the parameter type is not checked on evaluation
	 * @see ActionParameter
	 */
	public ActionParameter(String name, Class type, boolean system) {
		this.name = name;
		this.type = type;
		this.system = system;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object object) {
		// Equality uses the name only, ignoring type and system flag. So Action rejects two
		// parameters with the same name even when their types differ.
		if (object instanceof ActionParameter) 
			return ((ActionParameter)object).getName().equals(this.getName());
		else
			return false;
	}

	public Class getType() {
		return type;
	}
	
	public boolean isSystem() {
		return system;
	}
	
	public String getTypeName() {
		// As in Action, only one array level is unwrapped: int[][] gives "[I[]".
		return (getType().isArray() 
				? getType().getComponentType().getName() + "[]"
				: getType().getName());
	}

}
