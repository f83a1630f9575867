/*
 * Subtype of ModelWriterFactory that declares no members of its own.
 */
package com.mia.core.model;

@Deprecated
public interface SingleModelWriterFactory extends ModelWriterFactory {
}
