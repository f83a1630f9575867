package com.mia.studio.kernel.compiler;

import com.mia.studio.kernel.compiler.internal.classloading.ClassLoaderUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * An action is a named body with parameters that is compiled and
 * evaluated through an action loader.
 */
public class Action implements IActionCompilationInfo, Cloneable {
	
	/**
	 * Parameters count as duplicates by name only, because ActionParameter.equals compares names.
	 */
	private static final String duplicateParameterMessage = "Parameter \"{0}\" is already defined";
	
	private String name;
	private String returnType;
	private List<ActionParameter> parameters;
	private String body;
	private ImportSet importSet;
	
	
	private Action owner;
	private Map<String, Action> properties;
	
	/*
	 * The compiled version of the action.
	 */
	private CompiledAction compiledAction;
	
	/*
	 * The compiler used to compile the action
	 */
	private IActionCompiler actionCompiler;
	
	/*
	 * The fully qualified name of the action's java class name
	 */
	private String javaClassName;
	
	private static final Class<?> objectType = Object.class;

	/**
	 * Guards lazy loading and hot unloading in evaluate. clone() is a shallow copy, so a clone
	 * shares this lock, the parameters list and the properties map.
	 */
	private final Object lock;
	
	public Action(ImportSet importSet, String name, String body) {
		this( importSet, name, body, null, null );
	}
	
	public Action(ImportSet importSet, String name, String body, Class<?> returnType) {
		this( importSet, name, body, returnType, null );
	}

	
	/**
	 * Name must be non-empty. A null body becomes "". A null return type falls back to Object, and
	 * null or empty parameters give an empty parameter list.
	 */
	public Action(ImportSet importSet, String name, String body, Class<?> returnType, List<? extends ActionParameter> parameters) {
		this.importSet = importSet;
		lock = new Object();
		setName(name);
		setBody(body);
		setReturnType(returnType);
		setParameters(parameters);
	}
	
	
	public void setName(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("Empty name");
		}
		this.name = name;
	}
	
	public void setBody(String body) {
		this.body = body != null ? body : ""; //$NON-NLS-1$
	}
	
	/**
	 * When no list exists yet, index must be 0. Otherwise ArrayList.add throws
	 * IndexOutOfBoundsException. A parameter whose name is already present throws
	 * IllegalArgumentException.
	 */
	public void addParameter(int index, ActionParameter parameter) {
		if (parameters == null) {
			parameters = new ArrayList<ActionParameter>(1);
		} else if (parameters.contains(parameter)) {
			throw new IllegalArgumentException(MessageFormat.format(duplicateParameterMessage, parameter.getName()));			
		} 		
		parameters.add(index, parameter);
	}
	
	public void addParameter(ActionParameter parameter) {
		if (parameters == null) {
			parameters = new ArrayList<ActionParameter>(1);
		} else if (parameters.contains(parameter)) {
			throw new IllegalArgumentException(MessageFormat.format(duplicateParameterMessage, parameter.getName()));
		} 
		parameters.add(parameter);
	}

	public String getBody() {
		return body;
	}

	public String getName() {
		return name;
	}
	
	/*
	 * Return the owning action  for a given pseudo property
	 */
	public Action getOwner() {
		return owner;
	}


	private void setOwner(Action owner) {
		this.owner = owner;
	}

	/*
	 * Returns the names of all the pseudo properties of this Action.
	 */
	public Collection<String> getPropertyNames() {
		// Returns a copy of the names, so later property changes do not show in it.
		Collection<String> result = null;
		if (properties != null) {
			result = new ArrayList<String>(properties.keySet());
		} else {
			result = Collections.emptyList();
		}
		return result;
	}

	/*
	 * Returns an pseudo property.
	 */
	public Action getProperty(String name) {
		Action result = null;
		if (properties != null)	{
			result = properties.get(name);
		}		
		return result;
	}
	
	/*
	 * Sets a new pseudo property.
	 */
	public void setProperty(String name, Action property) {
		if (properties != null) {
			// If it exists, remove the current one
			if (properties.get(name) != property) {
				removeProperty(name);
			}
		} else {
			properties = new HashMap<String, Action>(1);
		}
		properties.put(name, property);
		property.setOwner(this);
	}
	
	/*
	 * Checks if the action is a pseudo property of
	 * another action.
	 */
	public boolean isProperty() {
		boolean result = false;
		if (owner != null) {
			result = true;
		}
		return result;
	}
	
	/*
	 * Remove all pseudo properties of this action.
	 * A pseudo properties is a compilable unit itself.
	 */
	public void removeProperties() {
		// Each property's owner is cleared before the map is dropped, so none still reports
		// isProperty().
		if (properties != null) {
			for (Iterator<Action> iterator = properties.values().iterator(); iterator.hasNext(); ) {
				Action action = iterator.next();
				action.setOwner(null);
			}
			properties = null;
		}
	}
	
	/*
	 * Removes a pseudo property from this action.
	 * Pseudo properties are compilable units themself.
	 */
	public void removeProperty(String name) {
		Action property = getProperty(name);
		if (property != null) {
			properties.remove(name);
			property.setOwner(null);
		}
	}

	void unload(IActionLoader loader) {
		loader.unloadAction(this);
	}
	
	public Object evaluate(List<?> arguments,IActionLoader loader) {
		return evaluate(arguments.toArray(), loader);
	}
	

	/**
	 * Loads on first use if nothing is compiled yet. With a hot-loading loader the action is
	 * unloaded again in finally, even when evaluation throws, so each call loads it anew. A null
	 * loader throws IllegalStateException.
	 */
	public Object evaluate(Object[] parameters, IActionLoader loader) {
		synchronized (lock) {
		  	if (getCompiledAction() == null) {
		  		load(loader);
			}		
			try {
				return getCompiledAction().evaluate(parameters);
			} finally {	    			  		
				if( loader.isHotLoading()) 
				unload(loader);
			}
		}
	}
    
    /**
     * The body that will be compiled. By default this is the body. 
     * However sub classes can override this to pre process the body 
     *  
     * @return the body to compile
     * @throws CompileException
     */
    public String getCompilableBody() throws CompileException {
    	return getBody();
    }
    
    /**
     * You may want to override this to take into account pre processing of
     * the body text.
     * 
     * @return the line at which the users code starts
     */
    public int getUserBodyLineStart() {
    	return 0;
    }    

    
    /*
     * Return the compiled version of the action.
     */
    CompiledAction getCompiledAction() {
    	return compiledAction;
    }
    
    
	public ImportSet getImportSet() {
		return importSet;
	}
	
	/**
	 * Returns null when there are no parameters. A bad index on a non-empty list throws
	 * IndexOutOfBoundsException.
	 */
	public ActionParameter getParameter(int index) {
		ActionParameter parameter = null;
		if (parameters != null) {
			parameter = parameters.get(index);
		}
		return parameter;
	}
	
	public ActionParameter getParameter(String name) {
		ActionParameter result = null;
		if (parameters != null) {
			for (ActionParameter parameter : parameters) {
				if (parameter.getName().equals(name)) {
					result = parameter;
				}				
			}			
		}
		return result;
	}
	
	public List<ActionParameter> getParameters() {
		List<ActionParameter> result = null;
		if (parameters != null) {
			// An unmodifiable view: later add or remove calls on this action show through it.
			result = Collections.unmodifiableList(parameters);
		} else {
			result = Collections.emptyList();
		}
		return result;
	}
	
	/*
	 * Returns the parameters that have been explicitly declared by the user
	 */
	public List<ActionParameter> getDeclaredParameters() {
		// Keeps declaration order, leaving out parameters flagged as system.
		List<ActionParameter> result  = new ArrayList<ActionParameter>();
		for (ActionParameter parameter : getParameters()) {
			if (!parameter.isSystem()) {
				result.add(parameter);
			}
		}
		return Collections.unmodifiableList(result);
	}
    
    public String getReturnType() {
    	// Falls back to the fully qualified "java.lang.Object" when no return type is set.
    	String result = objectType.getName();
    	if (returnType != null) {
    		result = returnType;
    	}
    	return result; 
    }
		

	public String getReturnTypeName() {
		return getReturnType();
	}

	public void removeAllParameters() {
		if (parameters != null) {
			parameters.clear();
		}
	}
	
	public void removeParameter(int index) {
		if (parameters != null) {
			parameters.remove(index);
		}
	}
	
	public void removeParameter(ActionParameter parameter) {
		if (parameters != null) {
			parameters.remove(parameter);
		}
	}
    
    public void setCompiledAction(CompiledAction compiledAction) {
    	this.compiledAction = compiledAction;
    }

	
	public void setImportSet(ImportSet importSet) {
		this.importSet = importSet;
	}

	/**
	 * Every pair is checked by name, which is O(n²), and the first duplicate throws. The list is
	 * copied, so later changes to the caller's list do not affect this action. An empty list is
	 * stored as null.
	 */
	public void setParameters(List<? extends ActionParameter> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			this.parameters = null;
		} else {
			for (int i = 0; i < parameters.size() - 1; i++) {
				ActionParameter inner = parameters.get(i);
				for (int j = i + 1; j < parameters.size(); j++) {	
					if (inner.equals(parameters.get(j))) {
						throw new IllegalArgumentException(MessageFormat.format(duplicateParameterMessage, inner.getName()));
					}
				}
			}
			this.parameters = new ArrayList<ActionParameter>(parameters);
		}		
	}

	/**
	 * A null class leaves the current return type unchanged, unlike the String overload, which
	 * clears it.
	 */
	public void setReturnType(Class<?> returnType) {
		if (returnType != null) {
			this.returnType = ClassLoaderUtils.getTypeName(returnType);
		}
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	public IActionCompiler getActionCompiler() {
		return actionCompiler;
	}

	public void setActionCompiler(IActionCompiler actionCompiler) {
		this.actionCompiler = actionCompiler;
	}

	public String getJavaClassName() {
		return javaClassName;
	}

	public void setJavaClassName(String javaClassName) {
		this.javaClassName = javaClassName;
	}

	
	 private void load(IActionLoader loader)
	 {
		 if (loader == null) {
		  	throw new IllegalStateException(MessageFormat.format("No action loader has been attached to {0}", this));
		 }		  
		 loader.loadAction(this);
	 }


	@Override
	public Class<?> getImplementationBaseClass() {
		return null;
	}

	@Override
	public Action clone() throws CloneNotSupportedException {
		return (Action) super.clone();
	}
}
