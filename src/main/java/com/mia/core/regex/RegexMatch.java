package com.mia.core.regex;

/**
 * One match found by {@link RegexAnalyser}: the matched text and where it begins and ends in the
 * searched text.
 */
public class RegexMatch {
	private final String text;
	private final int begin;
	private final int end;

	public RegexMatch(String text, int begin, int end) {
		this.text = text;
		this.begin = begin;
		this.end = end;
	}

	public String getText() {
		return text;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public String toString() {
		return text + "[" + begin + "," + end + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
