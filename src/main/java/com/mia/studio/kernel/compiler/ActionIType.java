package com.mia.studio.kernel.compiler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IType;

/*
 * An action whose return type is given as a JDT type.
 */
public class ActionIType {
	
	/**
	 * Parameters count as duplicates by name only, because ActionParameter.equals compares names.
	 */
	private static final String duplicateParameterMessage = "Parameter \"{0}\" is already defined";
	
	private String name;
	private IType returnType;
	private List<ActionParameter> parameters;
	private String body;
	private ImportSet importSet;
	
	
	private ActionIType owner;
	private Map<String, ActionIType> properties;
	
	/*
	 * The compiled version of the action.
	 */
	private CompiledAction compiledAction;
	/*
	 * The compiler used to compile the action
	 */
	private IActionCompiler actionCompiler;
	/*
	 * The action loader used to manage the compilation of the action
	 */
	private IActionLoader actionLoader;
	/*
	 * The fully qualified name of the action's java class name
	 */
	private String javaClassName;
	
	private static final Class<?> objectType = Object.class;
	
	
	public ActionIType(ImportSet importSet, String name, String body) {
		this( importSet, name, body, null, null );
	}
	
	public ActionIType(ImportSet importSet, String name, String body, IType returnType) {
		this( importSet, name, body, returnType, null );
	}

	
	/**
	 * Name must be non-empty. A null body becomes "". A null return type is reported as "Object"
	 * by getReturnTypeName.
	 */
	public ActionIType(ImportSet importSet, String name, String body, IType returnType, List<? extends ActionParameter> parameters) {
		this.importSet = importSet;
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
	public ActionIType getOwner() {
		return owner;
	}


	private void setOwner(ActionIType owner) {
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
	public ActionIType getProperty(String name) {
		ActionIType result = null;
		if (properties != null)	{
			result = properties.get(name);
		}		
		return result;
	}
	
	/*
	 * Sets a new pseudo property.
	 */
	public void setProperty(String name, ActionIType property) {
		if (properties != null) {
			// If it exists, remove the current one
			if (properties.get(name) != property) {
				removeProperty(name);
			}
		} else {
			properties = new HashMap<String, ActionIType>(1);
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
			for (Iterator<ActionIType> iterator = properties.values().iterator(); iterator.hasNext(); ) {
				ActionIType action = iterator.next();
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
		ActionIType property = getProperty(name);
		if (property != null) {
			properties.remove(name);
			property.setOwner(null);
		}
	}
    
	void clearCompiledAction() {
		this.compiledAction = null;
	}

	public Object evaluate(List<?> arguments) {
		// The argument count must match exactly. With no parameters, only an empty list passes.
		int paramCount = (parameters != null) ? parameters.size() : 0;
		if (arguments.size() != paramCount) {
			throw new IllegalArgumentException(MessageFormat.format("Wrong number of parameters in call to \"{0}\"", toString())); //$NON-NLS-1$
		}
		Object[] array = arguments.toArray();
		// Records whether a compiled action was present on entry. If none was present, the one
		// used is dropped afterwards, so the next call starts uncompiled again.
		boolean compile = false;
		if (getCompiledAction() == null) {
			compile = true;
			// Throws IllegalStateException when no loader is attached, then loads the compiled
			// action through it.
			checkLoader();
			load();
		}		
		Object result = getCompiledAction().evaluate(array);
		// If evaluate throws, this reset is skipped and the compiled action stays set.
		if (compile) {
			setCompiledAction(null);
		}		
		return result;
	}
	
	/**
	 * Same as the List overload, but without the argument count check.
	 */
	public Object evaluate(Object[] parameters) {
		boolean compile = false;
		if (getCompiledAction() == null) {
			compile = true;
			checkLoader();
			load();
		}		
		Object result = getCompiledAction().evaluate(parameters);
		if (compile) {
			setCompiledAction(null);
		}		
		return result;
	}
    
    /**
     * The body that will be compiled. By default this is the body. However
     * sub classes can override this to pre process the body in some way
     * and add code etc.
     *  
     * @return the body to compile
     * @throws CompileException
     */
    protected String getCompilableBody() throws CompileException {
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
	
	public ActionParameter getParameter(int index) {
		ActionParameter parameter = null;
		// Returns null when there are no parameters. A bad index on a non-empty list throws
		// IndexOutOfBoundsException.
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
    
    public IType getReturnType() {
    	return returnType;
    }
		

	public String getReturnTypeName() {
		// Falls back to the simple name "Object", not the qualified name that Action uses.
		String result = objectType.getSimpleName();
		if (returnType != null) {
			result = returnType.getFullyQualifiedName();
		}
		return result; 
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
	 * copied, and an empty list is stored as null.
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

	public void setReturnType(IType returnType) {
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

	public IActionLoader getActionLoader() {
		return actionLoader;
	}
	
	 public void setActionLoader(IActionLoader loader) {
		 actionLoader = loader;
	 }
	 
	 private void checkLoader()
	 {
	  	if (actionLoader == null) {
	  		throw new IllegalStateException(
	  			MessageFormat.format("No action loader has been attached to {0}", this)); //$NON-NLS-1$
	  	}		  
	 }

	 /*
	  * The loaders take an Action: one of the same name and java class is loaded, and its
	  * compiled action kept.
	  */
	 private void load()
	 {
		 Action action = new Action(importSet, name, body);
		 action.setJavaClassName(javaClassName);
		 actionLoader.loadAction(action);
		 setCompiledAction(action.getCompiledAction());
	 }
}
