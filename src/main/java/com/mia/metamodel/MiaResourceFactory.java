package com.mia.metamodel;

/**
 * A connector factory: its name and the distribution it requires (null for none).
 */
public interface MiaResourceFactory {
  String getName();

  String getRequiredDistribution();
}
