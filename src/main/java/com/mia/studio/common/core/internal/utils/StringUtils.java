package com.mia.studio.common.core.internal.utils;

/**
 * String utilities.
 */
public final class StringUtils {
	private StringUtils() {
	}

	/**
	 * @return true for null or a string of white space only
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.trim().length() == 0;
	}

	/**
	 * @return the string with its first character in upper case
	 */
	public static String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return string;
		}
		return Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}

	/**
	 * @return the text with every occurrence of <code>from</code> replaced by <code>to</code>
	 */
	public static String replace(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}

	/**
	 * The Java package path ("a/b/c") of a dotted name such as a bundle symbolic name: each segment
	 * becomes a Java identifier (an invalid character gives '_', a leading digit or a keyword gets a
	 * leading '_').
	 * 
	 * @param name the dotted name
	 * @param absolute true for all segments, false for the last one only
	 * @param useShortNames true to shorten a path longer than <code>maxLength</code>: every segment
	 *            but the last is cut to its first character
	 * @param maxLength the longest path kept as it is
	 */
	public static String getJavaPackagePath(String name, boolean absolute, boolean useShortNames, int maxLength) {
		String[] segments = name.trim().split("\\.");
		if (!absolute) {
			segments = new String[] { segments[segments.length - 1] };
		}
		for (int i = 0; i < segments.length; i++) {
			segments[i] = toJavaIdentifier(segments[i]);
		}
		String path = String.join("/", segments);
		if (useShortNames && path.length() > maxLength) {
			for (int i = 0; i < segments.length - 1; i++) {
				segments[i] = segments[i].substring(0, 1);
			}
			path = String.join("/", segments);
		}
		return path;
	}

	private static String toJavaIdentifier(String segment) {
		StringBuilder builder = new StringBuilder();
		for (char c : segment.toCharArray()) {
			builder.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (builder.length() == 0 || !Character.isJavaIdentifierStart(builder.charAt(0))
				|| javax.lang.model.SourceVersion.isKeyword(builder)) {
			builder.insert(0, '_');
		}
		return builder.toString();
	}
}
