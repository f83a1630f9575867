package com.mia.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Utility class for iterators.
 */
public final class Iterators {

	/**
	 * The static empty array.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0]; 
	
	/**
	 * The empty immutable iterator instance.
	 */
	public static final Iterator EMPTY_ITERATOR = new Iterator() {
		
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		public Object next() {
			throw new NoSuchElementException();
		}
		
		public boolean hasNext() {
			return false;
		}
	};
	
	/**
	 * Private constructor as this is a utility class.
	 */
	private Iterators() {}
	
	/**
	 * Adds all elements from an iterator to a collection.
	 * @param collection a collection to add elements onto.
	 * @param iterator an iterator to copy elements from.
	 * @return true if the iterator had at least one element, false otherwise.
	 */
	public static boolean addAll(Collection collection, Iterator iterator) {
		boolean changed = false;
		// Returns true whenever the iterator yielded anything, even if the collection rejected
		// every add, e.g. duplicates in a Set.
		while (iterator.hasNext()) {
			collection.add(iterator.next());
			changed = true;
		}
		return changed;
	}
 
	/**
	 * Converts an iterator to an array. Caller should never attempt to modify returned 
	 * array as a single empty array instance is memoized.
	 * @param iterator an iterator.
	 * @return an array with all elements from iterator.
	 */
	public static Object[] asArray(Iterator iterator) {
		// Empty input returns the shared EMPTY_ARRAY without building a list.
		if (!iterator.hasNext()) {
			return EMPTY_ARRAY;
		}
		return asList(iterator).toArray();
	}

	/**
	 * Uses an object array as an iterator source.
	 * @param <T> array element type. 
	 * @param arrayIn an object array with elements of type <T>.
	 * @return an Iterator<T>.
	 */
	public static <T> Iterator<T> asIterator(Object[] arrayIn) {
		// An empty array gets the shared EMPTY_ITERATOR. Otherwise the array is wrapped, not
		// copied, so later changes to it show through.
		if (arrayIn.length == 0) {
			return EMPTY_ITERATOR;
		}
		return new ArrayIterator<T>(arrayIn);
	}
	
	/**
	 * Uses an enumeration as an iterator source.
	 * @param enumeration an enumeration with any object type.
	 * @return an Iterator<T>.
	 */
	public static Iterator asIterator(Enumeration enumeration) {
		if (!enumeration.hasMoreElements()) {
			return EMPTY_ITERATOR;
		}
		return new EnumerationIterator(enumeration);
	}
	
	/**
	 * Converts an iterator to a list.
	 * @param <T> iterator element type. 
	 * @param iterator an iterator with elements of type <T>.
	 * @return a List<T> with all iterator's elements.
	 */
	public static <T> List<T> asList(Iterator<T> iterator) {
		List<T> out = new ArrayList<T>();
		while (iterator.hasNext()) {
			out.add(iterator.next());
		}
		return out;
	}

	/**
	 * Converts an iterator to a set.
	 * @param <T> iterator element type. 
	 * @param iterator an iterator with elements of type <T>.
	 * @return a Set<T> with all iterator's elements.
	 */
	public static <T> Set<T> asSet(Iterator<T> iterator) {
		Set<T> out = new HashSet<T>();
		while (iterator.hasNext()) {
			out.add(iterator.next());
		}
		return out;
	}
	
	/**
	 * Determines if an iterator contains a provided object.
	 * @param iterator an iterator.
	 * @param object an object to look for.
	 * @return true if the iterator contains the provided object.
	 */
	public static boolean contains(Iterator iterator, Object object) {
		// Consumes the iterator up to and including the first match, or entirely when the object
		// is absent.
		if (Iterators.indexOf(iterator, object) >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Retrieves ith element from an iterator.
	 * @param iterator an iterator.
	 * @param i index of the element to retrieve.
	 * @return the ith element of iterator.
	 * @throws IndexOutOfBounds exception if there are less then {@code i} elements in {@code iterator}.
	 * @note will exhaust an iterator.
	 */
	public static Object get(Iterator iterator, int i) {
		int idx = 0;
		// A negative i never matches, so the iterator is exhausted and IndexOutOfBoundsException
		// follows.
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (idx == i) {
				return obj;				
			}
			idx++;
		}
		throw new IndexOutOfBoundsException();
	}
	
	/**
	 * Determines the index of an object of iterator.
	 * @param iterator an iterator.
	 * @param object an object to look for.
	 * @return the index of object of -1.
	 */
	public static int indexOf(Iterator iterator, Object object) {
		int idx = 0;
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			// null is matched only by null; other elements are compared with equals.
			if (obj == null) {
				if (object == null) {
					return idx;
				}
			} else if (object != null && obj.equals(object)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}
	
	/**
	 * Removes all elements from a collection which are contained in iterator.
	 * @param collection a collection.
	 * @param iterator an iterator.
	 * @return true if collection was changed.
	 */
	public static boolean removeAll(Collection collection, Iterator iterator) {
		boolean changed = false;
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (collection.contains(obj)) {
				// Removes one instance per iterated element: removing [a] from [a, a] leaves [a].
				collection.remove(obj);
				changed = true;
			}
		}
		return changed;
	}
	
	/**
	 * Creates an iterator with a single element.
	 * @param object a single object.
	 * @return an iterator with only one element.
	 */
	public static Iterator singleton(Object object) {
		// A null object gives an iterator that is empty from the start, because hasNext tests for
		// null.
		return new SingletonIterator(object);
	}
	
	/**
	 * Determines the size of an iterator.
	 * @param iterator an iterator.
	 * @return number of elements in iterator.
	 * @note will exhaust iterator.
	 */
	public static int size(Iterator iterator) {
		int size = 0;
		while (iterator.hasNext()) {
			iterator.next();
			size++;
		}
		return size;
	}
	
	/**
	 * Sorts all elements in an iterator (natural ordering). The shared empty
	 * iterator is returned if iterator is empty.
	 * @param iterator an iterator (whose elements are comparable).
	 * @return a new iterator with elements on natural ordering.
	 */
	public static Iterator sort(Iterator iterator) {
		// Checking first lets empty input share EMPTY_ITERATOR instead of allocating a list.
		if (!iterator.hasNext()) {
			return EMPTY_ITERATOR;
		}
		List list = asList(iterator);
		// Elements must be mutually comparable, or Collections.sort throws ClassCastException. The
		// sort is stable.
		Collections.sort(list);
		// The result iterates a private copy, so its remove changes only the copy. The empty case
		// returns EMPTY_ITERATOR instead, whose remove throws.
		return list.iterator();
	}
	
	/**
	 * Sorts all elements in an iterator with respect to a comparator.
	 * @param iterator an iterator.
	 * @param comparator a comparator.
	 * @return a new iterator with elements ordered according to comparator.
	 */
	public static Iterator sort(Iterator iterator, Comparator comparator) {
		if (!iterator.hasNext()) {
			return EMPTY_ITERATOR;
		}
		List list = asList(iterator);
		Collections.sort(list, comparator);
		return list.iterator();
	}
	
	/**
	 * Returns an unsynchronized copy of the iterator.
	 * @param iterator an iterator.
	 * @return an unsynchronized iterator.
	 */
	public static Iterator unsynchronizedIterator(Iterator iterator) {
		if (!iterator.hasNext()) {
			return EMPTY_ITERATOR;
		}
		// This is a snapshot, so later changes to the source do not show through.
		return asList(iterator).iterator();
	}
	
	/**
	 * Iterates an object array.
	 * @param <T> object array element type.
	 */
	private static final class ArrayIterator<T> implements Iterator<T> {

		Object[] array;
		int position;

		ArrayIterator(Object[] array) {
			this.array = array;
			position = 0;
		}

		public boolean hasNext() {
			if (position < array.length) {
				return true;
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		public T next() {
			if (position < array.length) {
				// The post-increment returns the current slot and moves on.
				int i = position++;
				return (T)array[i];
			}
			throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Iterates an enumeration (elements of any type).
	 */
	private static final class EnumerationIterator implements Iterator {
		
		private Enumeration enumeration;

		EnumerationIterator(Enumeration enumeration) {
			this.enumeration = enumeration;
		}
		
		public boolean hasNext() {
			return enumeration.hasMoreElements();
		}

		public Object next() {
			// Past the end, the enumeration's NoSuchElementException propagates.
			return enumeration.nextElement();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Iterates over an iterator with a single element.
	 * Will become null if .next() is called once.
	 */
	private static final class SingletonIterator implements Iterator {
		
		private Object value;
		
		SingletonIterator(Object value) {
			this.value = value;
		}
		
		public boolean hasNext() {
			if (value != null) {
				return true;
			}
			return false;
		}

		public Object next() {
			// Null marks the value as consumed, so a null value is never returned.
			if (value != null) {
				Object tmp = value; 
				value = null;
				return tmp;
			}
			throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
