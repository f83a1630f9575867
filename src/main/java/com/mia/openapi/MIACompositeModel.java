package com.mia.openapi;

/**
 * A type of the model API that the model interfaces name.
 */
public interface MIACompositeModel {
}
