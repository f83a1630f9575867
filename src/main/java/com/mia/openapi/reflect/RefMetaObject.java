package com.mia.openapi.reflect;

/**
 * A type of the model API that the model interfaces name.
 */
public interface RefMetaObject {
}
