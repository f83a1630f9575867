/*
 * Value object holding an extension string, a description and a default flag, created by
 * AbstractConnectorFactory.addFileExtension. Nothing changes it after construction, and it prints
 * and orders by its extension.
 */
package com.mia.core.model;

@Deprecated
class DefaultFileExtension implements FileExtension {
	private String extension;
	private String description;
	private boolean defaultFlag;

	DefaultFileExtension(String extension, String description,
			boolean isDefault) {
		this.extension = extension;
		this.description = description;
		this.defaultFlag = isDefault;
	}

	/**
	 * @see FileExtension#getExtension()
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @see FileExtension#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @see FileExtension#isDefault()
	 */
	public boolean isDefault() {
		return defaultFlag;
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object o) {
		// Compares extensions case-insensitively, so XMI against xmi gives 0 even though equals is
		// not overridden. A null extension throws NullPointerException.
		return toString().compareToIgnoreCase(o.toString());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getExtension();
	}

}
