package com.mia.core.regex;

import java.util.List;
import java.util.Vector;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * RegexAnalyser is a helper class to search string against regular expression pattern.
 */
public class RegexAnalyser {
	private static final String lineSeparator= System.getProperty("line.separator"); //$NON-NLS-1$
		
	public static int CONTAINS_SEARCH = 0;
	public static int MATCHES_SEARCH = 1;
	
	private static int caseSensitiveOption = 0;
	private static int caseInsensitiveOption = 1;
	private static int defaultMask = 0;
	
	private static int compileOptions[] = {defaultMask, GlobCompiler.CASE_INSENSITIVE_MASK};
	
	private static PatternCompiler patternCompiler = new GlobCompiler();
	private static PatternMatcher patternMatcher = new Perl5Matcher();
	
	/**
	 * Checks if expression is found in text. expression can be regular expression.
	 * @param expression may be regular expression.
	 * @param text
	 * @param caseSensitive
	 * @return
	 */
	public static boolean isContaining(String expression, String text, boolean caseSensitive) {
		return !basicSearch(expression, text, caseSensitive, false).isEmpty();
	}
	
	protected static List basicSearch(String expression, String text, boolean caseSensitive, boolean matchesOnly) {		
		List matches = new Vector(0);
		// A null expression is treated as empty, which always gives no matches.
		if (expression == null) {
			expression = ""; //$NON-NLS-1$
		}
		Pattern pattern;
		String currentExpression = expression;
		// The boolean selects index 0 or 1 of compileOptions.
		int patternCompileOption = caseSensitive ? compileOptions[caseSensitiveOption] : compileOptions[caseInsensitiveOption];
		try {
			// Expressions are glob patterns, not Perl syntax, because the compiler is a
			// GlobCompiler. It produces Perl5 patterns, which is why the matcher is a
			// Perl5Matcher.
			pattern = patternCompiler.compile(currentExpression, patternCompileOption);
		} catch (MalformedPatternException ex) {
			return matches;
		}
		
		int currentSearchMode = matchesOnly ? MATCHES_SEARCH : CONTAINS_SEARCH;
		
		String currentText = text;
		// Blank or whitespace-only expressions match nothing, so isContaining and isMatching
		// return false for them.
		if (currentExpression.trim().equals("")) {
			// do nothing
		} else {
			if (currentSearchMode == MATCHES_SEARCH) {
				// Matches mode requires the whole text to match and records one entry spanning it,
				// e.g. 0 to 5 for "hello".
				if (patternMatcher.matches(currentText, pattern)) {
					matches.add(new RegexMatch(currentText, 0, currentText.length()));
				}
			} else {
				PatternMatcherInput patternMatcherInput = new PatternMatcherInput(currentText); 
				// Each occurrence adds the whole match and then one entry per capturing group, so
				// a pattern with one group yields two entries per occurrence.
				while (patternMatcher.contains(patternMatcherInput, pattern)) {
					MatchResult matchResult = patternMatcher.getMatch(); 
					matches.add(new RegexMatch(
							matchResult.group(0), // 0 = whole pattern
							matchResult.beginOffset(0), // 0 = whole pattern (it starts at begoff[0]!)
							matchResult.endOffset(0))); // 0 = whole pattern (it ends at endoff[0]!)
					int matchesGroupsCount = matchResult.groups();
					if (matchesGroupsCount > 1) { // we have more than the whole pattern,it means that there is some group in the pattern
						for (int i = 1; i < matchesGroupsCount; i++) { // we start from 1 because the pattern we already got from 0 (the whole pattern)
							matches.add(new RegexMatch(
									matchResult.group(i), // i = group number i
									matchResult.beginOffset(i), // i = group number i
									matchResult.endOffset(i)));
						}
					}
				}					
			}
		}				
		return matches;
	}	
	/**
	 * Checks is text is matched by expression. expression can be regular expression.
	 * @param expression may be regular expression.
	 * @param text
	 * @param caseSensitive
	 * @return
	 */
	public static boolean isMatching(String expression, String text, boolean caseSensitive) {
		return !basicSearch(expression, text, caseSensitive, true).isEmpty();
	}	
	/**
	 * Ckecks text against key words and regular expressions.
	 * @param expression - expression could be regular expression and it's key words.
	 * @param text - text is checked.
	 * @param caseSensitive - if true search will be case sensitive.
	 * @param matchesOnly - if true search will match all text to expression,
	 * 						else will contain expression in text.
	 * @return List of matches.
	 */
	public static List search(String expression, String text, boolean caseSensitive, boolean matchesOnly) {
		return basicSearch(expression, text, caseSensitive, matchesOnly);
	}
}
