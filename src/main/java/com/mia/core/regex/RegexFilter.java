package com.mia.core.regex;

import java.util.List;

import com.mia.core.util.Filter;

/**
 * RegexFilter filter objects against regular expressions expression.
 */
public abstract class RegexFilter implements Filter {

	private static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Searching type.
	 */
	public static int CONTAINS_SEARCH = 0;
	public static int MATCHES_SEARCH = 1;
	
	private String expression;
	private int searchMode = CONTAINS_SEARCH;
	private boolean caseSensitive;
	
	/**
	 * Filters the object's criterion against expression.
	 * @param object
	 * @return the object if its criterion has matches, otherwise null.
	 */
	public Object filter(Object object) {
		String filterCriterion = getFilterCriterion(object);
		// Any search mode other than MATCHES_SEARCH behaves as a contains search.
		List matches = RegexAnalyser.search(getExpression(), filterCriterion, isCaseSensitive(), getSearchMode() == MATCHES_SEARCH);
		// Returns null when nothing matches, which FilteredIterator treats as rejection.
		return matches.isEmpty() ? null : object;
	}

	public String getExpression() {
		// An unset expression becomes empty, and an empty expression matches nothing, so the
		// filter rejects every object until an expression is set.
		if (expression == null) {
			expression = ""; //$NON-NLS-1$
		}
		return expression;
	}
	
	/**
	 * Defines what must be used in filtering for exact object.
	 * @param object
	 * @return string representation of object
	 * that will be used to filter regarding to expression.
	 */
	public abstract String getFilterCriterion(Object object);
	public int getSearchMode() {
		return this.searchMode ;
	}
	
	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}
}
