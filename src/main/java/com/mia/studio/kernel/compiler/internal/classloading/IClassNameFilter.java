/*
 * Tests a class name and answers true when the class is accepted.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

public interface IClassNameFilter {

	public boolean accept(String pClassName);
}
