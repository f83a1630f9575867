package com.mia.core.util;

/**
 * Couple is an immutable pair of two elements.<br>
 * 
 * Both elements are expected to be non-null: equals, hashCode and toString
 * use them directly.
 *
 * @param <E> first element type
 * @param <F> second element type
 */
public final class Couple<E, F> {

	private final E first;

	private final F second;

	/**
	 * Couple can be created by static factory method.
	 * @param first first element
	 * @param second second element
	 * @see #create(Object, Object)
	 */
	private Couple(final E first, final F second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Creates a new Couple.
	 * @param <T> first element type
	 * @param <U> second element type
	 * @param first first element
	 * @param second second element
	 * @return Couple instance with preset first and second elements
	 */
	public static final <T, U> Couple<T, U> create(final T first, final U second) {
		return new Couple<T, U>(first, second);
	}

	/**
	 * @return first element of Couple.
	 */
	public E getFirst() {
		return this.first;
	}

	/**
	 * @return second element of Couple.
	 */
	public F getSecond() {
		return this.second;
	}

	/**
	 * <p>
	 * Two couples are equal when their first elements and their second elements are equal.
	 * </p>
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Couple)) {
			return false;
		}
		// Type parameters are not compared, so couples with equal elements are equal whatever
		// their declared types.
		if (((Couple) obj).getFirst().equals(first) 
				&& ((Couple) obj).getSecond().equals(second)) { 
			return true; 
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal couples give equal hashes. For example, element hashes 2 and 3 give 17 * 2 + 3 =
		// 37.
		return 17 * first.hashCode() + second.hashCode();
	}

	@Override
	public String toString() {
		// For example "a | b".
		return first.toString() + " | " + second.toString();
	}
}
