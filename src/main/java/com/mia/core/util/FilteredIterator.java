package com.mia.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <P>FilteredIterator filters objects from wrapped iterator and returns only
 * objects which pass user defined filter o test.<p>
 * 
 * <p>It can be chained with other filtered iterators; the result depends on order
 * of filtering.</p>
 *
 * @param <T> object type which should filter.
 */
public class FilteredIterator<T> implements Iterator<T> {
	
	/**
	 * iterator iterates through filtered objects.
	 */
	private Iterator<? extends T> iterator;
	
	/**
	 * filter filters what iterator returns.
	 */
	private Filter<T> filter;
	
	/**
	 * nextElement holds value of last filtered element.
	 */
	private T nextElement;
	
	/**
	 * Constructors FilteredIterator and it will filtered iterated values by given filter.
	 * @param iterator that should be filtered.
	 * @param filter used for filtering.
	 */
	public FilteredIterator(final Iterator<? extends T> iterator, final Filter<T> filter) {
		this.iterator = iterator;
		this.filter = filter;
		// Fetched eagerly, so the filter runs during construction, before any hasNext call.
		advanceToNext();
	}

	/**
	 * @return true if next element is filtered otherwise false.
	 */
	public boolean hasNext() {
		if (this.nextElement  != null) { 
			return true;}
		return false;
	}

	/**
	 * @return next filtered element.
	 * @throws NoSuchElementException is there is no next (filtered element; hasNext==false).
	 */
	public T next() {
	    if(hasNext()) {
	    	T returnElement = nextElement;
	    	// Advances before returning, so the source is always read one passing element ahead.
	    	advanceToNext();
	        return returnElement;
	    } else {
	        throw new NoSuchElementException();
	    }
	}

	/**
	 * do not use!
	 * @throws UnsupportedOperationException everytime
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Help method - it handles the work of the next element.
	 * It will move iterator to value which has passed filtering.
	 */
	private void advanceToNext() {
		this.nextElement = null;
		while (this.iterator.hasNext() && nextElement == null) {
			// Elements the filter maps to null are skipped. A null nextElement after the loop
			// means the source is exhausted.
			nextElement = filter.filter(this.iterator.next());
		}
	}
}
