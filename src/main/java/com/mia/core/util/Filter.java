package com.mia.core.util;

public interface Filter<V> {
	/**
	 * It checks criterions against filter and returns object that meet 
	 * test conditions.
	 * @return complex object that meet filter conditions, or null when test fail.
	 */
	V filter(final V object);
}
