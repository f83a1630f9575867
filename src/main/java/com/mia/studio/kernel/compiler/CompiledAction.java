package com.mia.studio.kernel.compiler;

import java.io.Serializable;

/**
 * Serializable, so implementations must keep their state serializable.
 */
public interface CompiledAction extends Serializable {

	/*
	 * Evaluates the compiled action.
	 */
	public Object evaluate(Object[] arguments);

}
