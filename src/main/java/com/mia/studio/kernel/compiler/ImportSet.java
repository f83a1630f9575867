/*
 * Supplies a list of import names through a single accessor.
 */
package com.mia.studio.kernel.compiler;

import java.util.List;

public interface ImportSet {
    public List<String> getImports();
}
