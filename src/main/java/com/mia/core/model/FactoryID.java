package com.mia.core.model;

/**
 * Identifier of a factory; two identifiers made from the same name are equal.
 */
public final class FactoryID {
	private final String name;

	private FactoryID(String name) {
		this.name = name;
	}

	public static FactoryID create(String name) {
		return new FactoryID(name);
	}

	public boolean equals(Object object) {
		return object instanceof FactoryID && String.valueOf(name).equals(String.valueOf(((FactoryID) object).name));
	}

	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	public String toString() {
		return name;
	}
}
