/*
 * Implements word bounds and comment toggling on four hooks a subclass supplies: the separator
 * test and the line, block-start and block-end comment markers. Word bounds scan from a cursor
 * until a separator, and the comment helpers add or strip markers after prefix and suffix checks.
 */
package com.mia.core.util;

public abstract class AbstractLanguageStringUtils implements
		LanguageStringUtils {

	@Override
	public int getEndWordPosition(String text, int pos) {
		int endIdx = pos;
		// Example with Java separators: for "foo bar" at pos 1, the scan right stops at the space
		// and returns 3, and getStartWordPosition from 1 returns 0.
		while (endIdx < text.length() && !isSeparator(text.charAt(endIdx))) {
			endIdx++;
		}
		return endIdx;
	}

	@Override
	public int getStartWordPosition(String text, int pos) {
		int startIdx = pos;
		while (startIdx > 0 && !isSeparator(text.charAt(startIdx - 1))) {
			startIdx--;
		}
		return startIdx;
	}

	public int lastIndexOfSeparatorOnLine(String text, int pos) {
		int ret = -1;
		int i = pos - 1;
		while (i >= 0) {
			char c = text.charAt(i);
			if (c == '\n') {
				break;
			}
			if (isSeparator(c)) {
				ret = i;
				break;
			}
			i--;
		}

		return ret;
	}

	@Override
	public String toggleCommentOnLine(String text) {
		if (text.startsWith(getLineComment())) {
			return text.substring(getLineComment().length());
		}

		return getLineComment().concat(text);
	}

	@Override
	public String toggleCommentOnLines(String text) {
		// Each line is toggled on its own, so mixed lines flip independently: a commented first
		// line and a plain second line swap states.
		String[] lines = text.split("\n");

		String result = new String();
		for (String str : lines) {
			result = result + toggleCommentOnLine(str).concat("\n");
		}

		// remove last \n, if any: text made only of line breaks gives no line
		return result.substring(0, Math.max(0, result.length() - 1));
	}
	
	@Override
	public String addBlockComment(String text) {
		if (!text.startsWith(getStartBlockComment())) {
			text = getStartBlockComment().concat(text.concat(getEndBlockComment()));
		}

		return text;
	}	
	
	@Override
	public String removeBlockComment(String text) {
		String result = text;
		
		if (text.startsWith(getStartBlockComment()) && text.endsWith(getEndBlockComment())) {
			result = text.substring(getStartBlockComment().length());
			result = result.substring(0, result.length() - getEndBlockComment().length());
		}
		
		return result;
	}	
}
