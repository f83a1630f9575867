package com.mia.core.compiler;

import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Describes a Java method: name, return type, parameters and body.
 */
public class Action {

	// Class used as default returned type 
	private static final Class DEFAULT_RETURN_TYPE = Object.class;
	
	private String name;

	private Class returnType;

	private List parameters;

	private String body;

	private ImportSet importSet;

	private Action owner;
	/**
	 * Named sub-actions. Each one stored here has this action as its owner.
	 */
	private Map<String, Action> properties;

	/**
	 * Stays null until a compiler attaches one through ActionCompiler. Both evaluate methods need
	 * it.
	 */
	private CompiledAction compiledAction;

	/**
	 * Do not return null on <code>getBody</code> and <code>getName</code>.
	 * 
	 * @param importSet
	 *            import definition of this action
	 * @param name
	 *            name of the defined action
	 * @param body
	 *            action Java body procedural statements
	 * @see ImportSet
	 */
	public Action(ImportSet importSet, String name, String body) {
		this(importSet, name, body, null, null);
	}

	/**
	 * Do not return null on <code>getBody</code> and <code>getName</code>.
	 * 
	 * @param importSet
	 *            import definition of this action
	 * @param name
	 *            name of the defined action
	 * @param body
	 *            action Java body procedural statements
	 * @param returnType
	 *            return type, if it is
	 * 			  <code>null</code>, object class is returned
	 * @see ImportSet
	 */
	public Action(ImportSet importSet, String name, String body, Class returnType) {
		this(importSet, name, body, returnType, null);
	}

	/**
	 * Do not return null on <code>getBody</code> and <code>getName</code>.
	 * 
	 * @param importSet
	 *            import definition of this action
	 * @param name
	 *            name of the defined action
	 * @param body
	 *            action Java body procedural statements
	 * @param returnType
	 *            return type, if it is
	 * 			  <code>null</code>, object class is returned
	 * @param parameters
	 *            <br> if <code>parameters</code> is null or empty, so 
	 * 			  method will have no function parameter.<br>
	 * 			  else, get parameters for this function, kept in the order of the list.
	 * @see ImportSet
	 */
	public Action(ImportSet importSet, String name, String body, Class returnType,
				  List parameters) {
		// Setters are used so that name validation, the null-to-empty body rule and the
		// duplicate-parameter check all apply.
		this.importSet = importSet;
		setName(name);
		setBody(body);
		setReturnType(returnType);
		setParameters(parameters);
	}

	/**
	 * Set action name
	 * 
	 * @param name
	 *            new action name, neither null nor empty
	 */
	public void setName(String name) {
		// A name is mandatory because toString and every error message use it.
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("Empty name");
		this.name = name;
	}

	/**
	 * Set action body
	 * 
	 * @param body
	 *            new action body
	 */
	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}
		
	/**
	 * Add <i>parameter</i> to the referenced list of parameters
	 * 
	 * @param index
	 *            index of add function parameter
	 * @param parameter
	 *            parameter to add
	 * @see ActionParameter
	 */
	public void addParameter(int index, ActionParameter parameter) {
		// Duplicates are judged by ActionParameter.equals, i.e. by name only. On a list not yet
		// created the index must be 0.
		if (parameters == null) 
			parameters = new ArrayList(1);
		else if (parameters.contains(parameter))
			throw new IllegalArgumentException(
					"Parameter \"" + parameter.getName() + "\" is already defined");
		parameters.add(index, parameter);
	}

	/**
	 * Add <i>parameter</i> to the referenced list of parameters
	 * 
	 * @param parameter
	 *            parameter to add
	 * @see ActionParameter
	 */
	public void addParameter(ActionParameter parameter) {
		if (parameters == null) 
			parameters = new ArrayList(1);
		else {
			if (parameters.contains(parameter)) 
				throw new IllegalArgumentException(
						"Parameter \"" + parameter.getName() + "\" is already defined");
		}
		parameters.add(parameter);
	}

	/**
	 * Get Java body procedural statements
	 * 
	 * @return Java body procedural statements
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Return function name. Not null value
	 * 
	 * @return function name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Owner action. If null, this action is not a property
	 */
	public Action getOwner() {
		return owner;
	}

	private void setOwner(Action ownerAction) {
		this.owner = ownerAction;
	}
	/**
	 * Get property actions names 
	 */
	public Collection<String> getPropertyNames() {
		// Returns a copy, so callers cannot alter the map. It is empty when no properties exist.
		return properties != null ? new ArrayList<String>(properties.keySet())
				: Collections.<String>emptyList();
	}
	
	public Action getProperty(String name) {
		return properties != null ? properties.get(name) : null;
	}
	
	/**
	 * A different action already under this name is detached (owner cleared) before the new one is
	 * stored. Re-setting the same action keeps it.
	 */
	public void setProperty(String name, Action action) {
		if (properties != null) {
			if (properties.get(name) != action)
				removeProperty(name);
		}
		else
			properties = new HashMap<String, Action>(1);
		properties.put(name, action);
		action.setOwner(this);
	}
	
	public boolean isProperty() {
		return (owner != null ? true : false);
	}
	
	public void removeProperties() {
		// Owners are cleared before the map is dropped, so no detached action still reports
		// isProperty() as true.
		if (properties != null) {
			for (Action action : properties.values()) 
				action.setOwner(null);  
			properties = null;
		}
	}
	
	public void removeProperty(String name) {
		Action action = getProperty(name);
		if (action != null) {
			properties.remove(name);
			action.setOwner(null);
		}
	}
	void clearCompiledAction() {
		compiledAction = null;
	}
	/**
	 * Evaluate this action with parameters values, using the compiled action.
	 * 
	 * @param args
	 *            function parameter. List elements order is the same as those of
	 *            <code>Action.getParameters()</code> list.
	 * @return return value
	 * @throws IllegalArgumentException
	 *             if number of <code>args</code> is not equals to number of
	 *             function parameter, or if an <code>args</code> element type
	 *             is not compatible with a non-system parameter type
	 */
	public Object evaluate(List args) {
		// A null parameter list counts as zero expected arguments.
		int argLength = parameters != null ? parameters.size() : 0;
		if (args.size() != argLength)
			throw new IllegalArgumentException("Wrong number of parameters in call to \""
					+ this.toString() + "\"");
		Object[] values = args.toArray();
		for (int i = 0; i < argLength; i++) {
			final ActionParameter parameter = (ActionParameter)parameters.get(i);  
			Object value = values[i];
			// System parameters and null values skip the type check. A primitive type takes values
			// of its wrapper type, which the generated cast unboxes.
			if (!parameter.isSystem() && value != null
					&& !MethodType.methodType(parameter.getType()).wrap().returnType().isInstance(value)) 
				throw new IllegalArgumentException(
					"Bad parameter type in call to \"" + this.toString() +
					"\".\nFound " + value.getClass().getName() +
					" while expected " + parameter.getType().getName());
		}
		// The action must have been compiled first, since getCompiledAction() is null otherwise.
		return getCompiledAction().evaluate(values);
	}
	/**
	 * Evaluate this action with parameters values, using the compiled action.
	 * No check is done on the arguments.
	 * 
	 * @param args
	 *            function parameter. array elements order is the same as those of
	 *            <code>Action.getParameters()</code> list.
	 * @return return value
	 */
	public Object evaluate(Object[] args) {
		// Neither count nor types are checked. Values must follow getParameters() order.
		return getCompiledAction().evaluate(args);
	}
	/**
	 * Get Java body procedural statement used by compiler. By default it is
	 * the user action body.
	 * 
	 * @return action Java statement for compiler
	 * @throws CompileException
	 *             if no compilable body can be produced
	 */
	protected String getCompilableBody() throws CompileException {
		return getBody();
	}
	
	/**
	 * @return line from which the user code begins if not, 
	 * default return value is 0.
	 */
	public int getUserBodyLineStart() {
		return 0;
	}
	
	/**
	 * @return compiled action runnable, or null if the action is not compiled
	 */
	CompiledAction getCompiledAction() {
		return compiledAction;
	}

	public ImportSet getImportSet() {
		return importSet;
	}
	
	//
	// function parameters
	//

	/**
	 * Get parameter at specified index.
	 * @param index
	 *            index of function parameter to return
	 * @return <code>ActionParameter</code> object or null if there are no parameters
	 * @throws IndexOutOfBoundsException
	 *            - if index is out of range (<code>index &lt; 0 || index
	 *            &gt;= getParameters().size()</code>)
	 */
	public ActionParameter getParameter(int index) {
		return parameters != null ? (ActionParameter)parameters.get(index) : null;
	}
	/**
	 * Get parameter with the name
	 * @param name
	 *            parameter name to find
	 * @return <code>ActionParameter</code> element of referenced list or null if it is not found
	 */
	public ActionParameter getParameter(String name) {
		if (parameters != null) {
			for (Iterator i = parameters.iterator(); i.hasNext();) {
				ActionParameter parameter = (ActionParameter) i.next();
				if (parameter.getName().equals(name)) 
					return parameter;
			}
		}
		return null;
	}
	/**
	 * Return list of function action parameters. List elements order correspond
	 * to function signature order. Modifying returned list modifies parameters
	 * function
	 * @return list of function action parameters
	 * @see ActionParameter
	 */
	public List getParameters() {
		// The stored list is returned by reference when present. Otherwise the shared immutable
		// empty list is returned, and adding through it throws.
		return parameters != null ? parameters : Collections.EMPTY_LIST;
	}
	/**
	 * @return Not null return type, <code>Object</code> if none was set
	 */
	public Class getReturnType() {
		// A null return type reads as Object.
		return returnType != null ? returnType : DEFAULT_RETURN_TYPE;
	}

	public String getReturnTypeName() {
		// One array level is unwrapped: String[] gives "java.lang.String[]", but int[][] gives
		// "[I[]".
		return (getReturnType().isArray() 
				? getReturnType().getComponentType().getName() + "[]"
				: getReturnType().getName());
	}

	/**
	 * Remove all parameters. No check is done
	 */
	public void removeAllParameters() {
		if (parameters != null) 
			parameters.clear();
	}
	/**
	 * Remove parameter at indexed position. no check is done 
	 * @param index
	 *            index of function parameter to remove
	 * @throws IndexOutOfBoundsException
	 *            - if index is out of range (<code>index &lt; 0 || index
	 *            &gt;= getParameters().size()</code>)
	 */
	public void removeParameter(int index) {
		if (parameters != null)
			parameters.remove(index);
	}
	/**
	 * Remove parameter from function signature. no check is done
	 * @param parameter
	 *            parameter to remove
	 * @see ActionParameter
	 */
	public void removeParameter(ActionParameter parameter) {
		if (parameters != null) 
			parameters.remove(parameter);
	}

	void setCompiledAction(CompiledAction compiledAction) {
		this.compiledAction = compiledAction;
	}
	
	public void setImportSet(ImportSet importSet) {
		this.importSet = importSet;
	}

	/**
	 * Set function parameters, first parameter in list is first parameter in function.
	 * The list is kept by reference.
	 * A parameter name must be unique in parameters function context.
	 * 
	 * @param parameters
	 * 		if parameters is null or empty, function has no parameters else parameters are
	 * 		registered in the order of the list
	 * 
	 * @throws IllegalArgumentException
	 * 			if a parameter name is duplicated
	 * @see ActionParameter
	 */
	public void setParameters(List parameters) {
		// An empty list is stored as null. A non-empty list is kept by reference, so later changes
		// by the caller alter this action. Every pair is compared by name.
		if (parameters == null || parameters.isEmpty()) 
			this.parameters = null;
		else {
			for(int i = 0; i < parameters.size() - 1; i++) {
				ActionParameter ref = (ActionParameter)parameters.get(i); 
				for(int j = i + 1; j < parameters.size(); j++) 
					if (ref.equals(parameters.get(j)))
						throw new IllegalArgumentException(
							"Parameter \"" + ref.getName() + "\" is already defined");
			}
			this.parameters = parameters;
		}
	}
		
	public void setReturnType(Class returnType) {
		this.returnType = returnType;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

}
