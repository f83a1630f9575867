package com.mia.internal.core.compiler;

import com.mia.core.compiler.ImportSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An import set for scripting compilation.
 */
class DefaultImportSet implements ImportSet {

	/** Array of parent import sets */
	private ImportSet[] parentSets;

	/** The list of import clauses */
	private List imports;

	/** A map of loaded classes for the current import set */
	private Map resolvedClasses;

	/**
	 * Creates an import set from a parent set,
	 */
	DefaultImportSet(ImportSet parentSet, Collection imports) {
		// Wraps a single parent in a one-element array.
		this(new ImportSet[] { parentSet }, imports);
	}

	/**
	 * Creates an import set from a collection of import clauses
	 */
	DefaultImportSet(Collection imports) {
		this((ImportSet[]) null, imports);
	}

	/**
	 * Creates an import set from a collection of import clauses and a parent
	 * set
	 */
	DefaultImportSet(ImportSet[] parentSetArray, Collection imports) {
		// The array is kept as given; null means a root set without parents.
		this.parentSets = parentSetArray;
		this.imports = new ArrayList(imports.size());
		for (Iterator iter = imports.iterator(); iter.hasNext();) {
			Object next = iter.next();
			// Class entries are stored by name, so lookups and equality see only strings.
			if (next instanceof String)
				this.imports.add(next);
			else if (next instanceof Class)
				this.imports.add(((Class) next).getName());
			else
				throw new IllegalArgumentException("Import clauses must be Class or String instances");
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the flattened lists, including inherited clauses and their order.
		if (obj instanceof ImportSet)
			return getImports().equals(((ImportSet) obj).getImports());
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the flattened list of clauses.
		return getImports().hashCode();
	}

	/**
	 * Resolves a class name within the scope of this import set
	 */
	protected Class findClass(ImportManager importManager, String unqualifiedName) throws ClassNotFoundException {
		// Look for the class unqualifiedName in every parent import set.
		// The set records the import clauses already searched so that they
		// are not searched twice.
		return findInParents(importManager, unqualifiedName,parentSets != null?new HashSet():null);
	}

	/**
	 * Resolves a class name within the scope of the parents of this import set.
	 * This method is called recursively on parents.
	 */
	private Class findInParents(ImportManager importManager, String unqualifiedName, Set processedImports)
			throws ClassNotFoundException {
		// Parents are searched depth-first before this set's own clauses, and the first parent
		// that resolves the name wins.
		if (parentSets != null) {
			for (int i = 0; i < parentSets.length; i++) {
				try {
					// The shared set skips clauses an earlier branch already tried, e.g. a common
					// ancestor reached through two parents.
					return ((DefaultImportSet) parentSets[i]).findInParents(importManager,unqualifiedName,processedImports);
				}
				catch (ClassNotFoundException ex) {
					// Class not found, iterate to next parent
				}
			}
		}
		return resolveClass(importManager,unqualifiedName,processedImports);
	}

	/**
	 * Solve the given class in the current import set List and update the
	 * resolution list of the current import set class.
	 */
	private Class resolveClass(ImportManager importManager, String unqualifiedName, Set processedImports)
			throws ClassNotFoundException {
		Class resolvedClass = null;

		// Lookup in the loaded classes.
		if (resolvedClasses != null) {
			resolvedClass = (Class) resolvedClasses.get(unqualifiedName);
			if (resolvedClass != null)
				return resolvedClass;
		}

		// Class was not found, search in the import clauses
		resolvedClass = searchImportClauses(importManager,unqualifiedName,processedImports);

		// Put in the dictionary and return
		if (resolvedClasses == null) {
			resolvedClasses = new HashMap();
		}
		// Only successful lookups get here, since a miss throws. The cache belongs to this set and
		// is never cleared.
		resolvedClasses.put(unqualifiedName,resolvedClass);
		return resolvedClass;
	}

	/**
	 * Search a class in the whole set of import Lists.
	 */
	private Class searchImportClauses(ImportManager importManager, String unqualifiedName, Set processedImports)
			throws ClassNotFoundException {
		// A matching single-type clause ends the search even if loading fails. A wildcard miss
		// moves on to the next clause.
		for (Iterator iter = imports.iterator(); iter.hasNext();) {
			// Fetch the import clause
			String importClause = (String) iter.next();

			// If processedImports is defined, memorize the processed import
			// clauses to not re-extract them twice
			if ((processedImports != null) && !processedImports.add(importClause))
				continue;

			// Process the importClause according its type ("unqalified name"
			// or "asterisk import")
			if (importClause.endsWith("*")) {
				// Look for unqualifiedName in package
				try {
					// For "java.util.*", dropping "*" leaves "java.util." plus the name.
					return importManager.loadClassByName(importClause.substring(0,importClause.length() - 1) + unqualifiedName);
				}
				catch (ClassNotFoundException expected) {
					// The evaluated class was not defined in this package ...
				}
			}
			else if (importClause.endsWith("." + unqualifiedName)) {
				// Look for fully qalified name
				return importManager.loadClassByName(importClause);
			}
		}
		throw new ClassNotFoundException(unqualifiedName);
	}

	/**
	 * Returns a list of all the imports present in this import set. The list
	 * will contain all inherited (and indirectly inherited) import clauses.
	 * 
	 * @return the list of imports for this import set
	 */
	public List getImports() {
		List imports = new ArrayList();
		collectImports(imports);
		return imports;
	}

	/**
	 * Recursively scans import sets to collect all import clauses into the
	 * specified list.
	 * 
	 * @param list the list that will receive the result
	 */
	private void collectImports(List list) {
		// First collect parent imports (in a depth first fashion)
		if (parentSets != null) {
			for (int i = 0; i < (parentSets.length); i++) {
				((DefaultImportSet) parentSets[i]).collectImports(list);
			}
		}
		// Own clauses follow all inherited ones. Duplicates from shared ancestors are kept.
		list.addAll(imports);
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return a string representing this import set
	 */
	@Override
	public String toString() {
		// Lists only this set's own clauses.
		return imports.toString();
	}
}
