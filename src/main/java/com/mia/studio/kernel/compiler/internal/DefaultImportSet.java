package com.mia.studio.kernel.compiler.internal;

import com.mia.studio.kernel.compiler.ImportSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;

/** Immutable */
class DefaultImportSet implements ImportSet {

    private ImportSet[] parents;

    private List<String> imports;

    DefaultImportSet(ImportSet parent, Collection<String> imports) {
        // A single parent is wrapped in a one-element array. Every parent must be a
        // DefaultImportSet, because collectImports casts to it.
        this(new ImportSet[] { parent }, imports);
    }

    DefaultImportSet(Collection<String> imports) {
        this((ImportSet[]) null, imports);
    }

    DefaultImportSet(ImportSet[] parents, Collection<String> imports) {
        super();
        this.parents = parents;
        // Entries are copied, so later changes to the passed collection do not show up here. A
        // null collection throws here.
        this.imports = new ArrayList<String>(imports.size());
        for (Iterator<String> it = imports.iterator(); it.hasNext();) {
            this.imports.add(it.next());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Any ImportSet with the same imports in the same order is equal, inherited entries
        // included.
        boolean equals = (obj instanceof ImportSet);
        if (equals) {
            equals = this.getImports().equals(((ImportSet)obj).getImports());
        }
        return equals;
    }

    /**
     * {@inheritDoc}
     */
    public List<String> getImports() {
        // A new list is built on each call. Parents come first and an entry already present is not
        // added again; UniqueEList compares with equals. Parents [a, b] and own [b, c] give
        // [a, b, c].
        final List<String> imports = new UniqueEList<String>();
        collectImports(imports);
        return imports;
    }

    /**
     * Adds the imports of the parents, then this set's own imports, to the given collection.
     * 
     * @param imports
     */
    private void collectImports(Collection<String> imports) {
        if (parents != null) {
            for (int i = 0; i < parents.length; i++) {
                ((DefaultImportSet)parents[i]).collectImports(imports);
            }
        }
        imports.addAll(this.imports);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Shows only this set's own entries, not those inherited from parents.
        return imports.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return getImports().hashCode();
    }

}
