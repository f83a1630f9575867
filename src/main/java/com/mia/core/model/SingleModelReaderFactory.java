/*
 * Subtype of ModelReaderFactory that declares no members of its own.
 */
package com.mia.core.model;

@Deprecated
public interface SingleModelReaderFactory extends ModelReaderFactory {
}
