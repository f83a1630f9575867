package com.mia.metamodel;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the metamodel repository. A metamodel bundle is one that registers a generated EMF
 * package (extension point <code>org.eclipse.emf.ecore.generated_package</code>).
 */
public class RepositoryFactory {
  public static final RepositoryFactory INSTANCE = new RepositoryFactory();

  private static final String GENERATED_PACKAGE = "org.eclipse.emf.ecore.generated_package"; //$NON-NLS-1$

  /**
   * @throws IOException when there is no extension registry to read the metamodels from
   */
  public MetamodelRepository createMetamodelRepository() throws IOException {
    if (Platform.getExtensionRegistry() == null) {
      throw new IOException("No extension registry"); //$NON-NLS-1$
    }
    final Set<String> names = new HashSet<String>();
    for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(GENERATED_PACKAGE)) {
      names.add(element.getContributor().getName());
    }
    return bundle -> names.contains(bundle.getSymbolicName());
  }
}
