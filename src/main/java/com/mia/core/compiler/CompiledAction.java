/*
 * Runs compiled action code on argument values given in parameter order.
 */
package com.mia.core.compiler;

public interface CompiledAction {
	
	Object evaluate(Object[] args);

}
