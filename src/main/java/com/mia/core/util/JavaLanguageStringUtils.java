/*
 * Java flavour of the language helpers, shared through one lazily created instance: characters
 * that cannot be part of a Java identifier separate words, and comments use the Java line and
 * block markers.
 */
package com.mia.core.util;

public class JavaLanguageStringUtils extends AbstractLanguageStringUtils {

	private static JavaLanguageStringUtils instance;
	
	public static JavaLanguageStringUtils getLanguageStringUtils() {
		if (instance == null) {
			instance = new JavaLanguageStringUtils();
		}
		return instance;
	}

	@Override
	public boolean isSeparator(char c) {
		return !Character.isJavaIdentifierPart(c);
	}
	
	@Override
	public String getLineComment() {
		return "//";
	}

	@Override
	public String getEndBlockComment() {
		return "*/";
	}

	@Override
	public String getStartBlockComment() {
		return "/*";
	}

}
