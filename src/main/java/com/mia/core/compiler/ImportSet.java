package com.mia.core.compiler;

import java.util.List;

/**
 * List of Java imports (Example : <code>[java.awt.*]</code>) used by
 * compiler, listed by the method <code>getImports()</code>
 */
public interface ImportSet {

	/**
	 * A raw List, so the element type is not fixed by this interface.
	 */
	List getImports();

}
