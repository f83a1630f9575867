package com.mia.core.util;

/**
 * Implementation of some methods, which may be useful for 
 * some (especially programming sw) text field.
 */
public interface LanguageStringUtils {
	/**
	 * Tells if c is a separating character.
	 * @param c character to be tested.
	 * @return true if c is a separator.
	 * @see #getEndWordPosition(String, int)
	 * @see #getStartWordPosition(String, int)
	 */
	public boolean isSeparator(char c);

	/**
	 * Returns start of word.
	 * @param str string, where pos lies in.
	 * @param pos position of curosr in str.
	 * @return start of word form pos (hasNext = pos if pos is in separator, or out of text).
	 * @see #getEndWordPosition(String, int)
	 * @see #isSeparator(char)
	 */
	public int getStartWordPosition(String str, int pos);

	/**
	 * Returns end of word.
	 * @param str string, where pos lies in.
	 * @param pos position of curosr in str.
	 * @return end of word form pos (hasNext = pos if pos is in separator).
	 * @see #getEndWordPosition(String, int)
	 * @see #isSeparator(char)
	 */
	public int getEndWordPosition(String str, int pos);

	/**
	 * Toggles comment on line. 
	 * @param line line to be toggled comment on.
	 * @return line with toggled comment (comment symbols at the beginnig of line).
	 * @see #toggleCommentOnLines(String)
	 * @see #addBlockComment(String)
	 * @see #removeBlockComment(String)
	 */
	public String toggleCommentOnLine(String line);
	/**
	 * Toggles comment on lines. 
	 * @param lines line to be toggled comment on (seperator of lines is \n).
	 * @return lines with toggled comment (comment symbols at the beginnig of each line).
	 * @see #toggleCommentOnLine(String)
	 * @see #addBlockComment(String)
	 * @see #removeBlockComment(String)
	 */
	public String toggleCommentOnLines(String line);

	/**
	 * Adds block comment to line.
	 * @param line line to be comented
	 * @return line with commented block (StartBlockComment at the beginnig, EndBlockComment 
	 *         at the end of line).
	 * @see #getEndBlockComment()
	 * @see #getStartBlockComment()
	 * @see #toggleCommentOnLine(String)
	 * @see #toggleCommentOnLines(String)
	 * @see #removeBlockComment(String)
	 */
	public String addBlockComment(String line);
		
	/**
	 * Removes block comment from line.
	 * @param line line to be removed comment from.
	 * @return line without block comment (StartBlockComment at the beginnig, 
	 *         EndBlockComment at the end of line are removed).
	 * @see #getEndBlockComment()
	 * @see #getStartBlockComment()
	 * @see #addBlockComment(String)
	 * @see #toggleCommentOnLine(String)
	 * @see #toggleCommentOnLines(String)
	 */
	public String removeBlockComment(String line);
	
	/**
	 * Returns line comment symbols. E.g. '//' (java), '--' (sql), '#' (csh).
	 * @return line comment symbols.
	 */
	public String getLineComment();

	/**
	 * Returns start block comment symbols. E.g. '/*' (java), '--[[[' (sql), ':<<' (csh).
	 * @return start block comment symbols.
	 */
	public String getStartBlockComment();

	/**
	 * Returns end block comment symbols. E.g. '*\/' (java), ']]]' (sql), ':' (csh).
	 * @return end block comment symbols.
	 */
	public String getEndBlockComment();

}
