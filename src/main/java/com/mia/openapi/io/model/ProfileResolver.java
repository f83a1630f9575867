package com.mia.openapi.io.model;

/**
 * A type of the model API that the model interfaces name.
 */
public interface ProfileResolver {
}
