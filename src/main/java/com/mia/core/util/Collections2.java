package com.mia.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Collections2 provides utility methods that help deal with collections
 * such as not found elements, empty or size one collections, etc.
 * </p>
 * <p>
 * <em>See</em> <code>Collections</code> and <code>ArrayUtils</code> for similar utility
 * classes.
 * </p>
 */
public final class Collections2 {

	/**
	 * <p>
	 * Avoids construction for this utility class.
	 * </p>
	 */
	private Collections2() {
	}

	/**
	 * <p>
	 * null and/or empty collections are considered as empty.
	 * </p>
	 * 
	 * @param collection the collection to be checked
	 * @return true if the collection is null or has no elements
	 */
	public static final boolean isEmpty(final Collection<?> collection) {
		if (collection == null) {
			return true;
		}
		return collection.isEmpty();
	}

	public static final <T> T last(final List<T> list) {
		// Returns null for a null or empty list; a null last element also gives null.
		if (Collections2.isEmpty(list)) {
			return null;
		}
		return list.get(list.size() - 1); 
	}
	
	/**
	 * Checks if specified element is last on list. Ordering is considered.
	 * @param <T> type of list elements.
	 * @param list list to check.
	 * @param element element to check.
	 * @return true if element is last.
	 */
	public static final <T> boolean isLast(final List<T> list, T element) {
		// Uses the first occurrence: for [a, b, a], isLast(list, a) is false.
		if (!list.isEmpty() && list.indexOf(element) == list.size() - 1) {
			return true;
		}
		return false;
	}
	
	public static final List getAllObjectsOfType(final Collection containing,
			final Class type) {
		List objects = new ArrayList();
		for (Object containedEntry : containing) {
			// isInstance keeps subtypes and skips null entries. Source order is preserved.
			if (type.isInstance(containedEntry)) {
				objects.add(containedEntry);
			}
		}
		return objects;
	}
}
