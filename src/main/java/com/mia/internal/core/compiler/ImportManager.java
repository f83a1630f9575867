/*
 * Resolves a simple, qualified or array type name to a Class. It tries each step in turn: array
 * decomposition, a per-instance cache, direct loading of dotted names, the java.lang package
 * through the system class loader, and finally the supplied DefaultImportSet. The cache and the
 * set of names known to be absent from java.lang persist across calls, so repeated lookups of the
 * same name skip the costlier steps.
 */
package com.mia.internal.core.compiler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ImportManager {

    /**
     * Name-to-class map, created on the first insert; it holds only qualified-name and java.lang
     * hits.
     */
    private Map classCache;
    /**
     * Simple names already found absent from java.lang, so that lookup is attempted at most once
     * per name.
     */
    private Set missingJavaLangNames;
    private ClassLoader classLoader;

    ImportManager(ClassLoader classLoader){
        this.classLoader = classLoader;
        missingJavaLangNames = new HashSet();
    }

    public Class findClass(String name, DefaultImportSet importSet) throws ClassNotFoundException {
        Class clazz = null;
        // Example: "String[]" resolves "String" to java.lang.String, then loads
        // "[Ljava.lang.String;"; "String[][]" prefixes "[" to that. Array results are not cached.
        if (name.endsWith("[]")) {
            String componentName = name.substring(0, name.length()-2);
            try {
                Class arrayClass = findClass(componentName, importSet);
                return loadClassByName(arrayClass.isArray() ? "[" + arrayClass.getName()
                        : "[L" + arrayClass.getName() + ";");
            } catch (ClassNotFoundException e) {
                // Rethrown with the full array name, so the caller sees "Foo[]" rather than "Foo".
                throw new ClassNotFoundException(name);
            }
        }

        // Only non-array names reach the cache; the map may still be null if nothing has been
        // cached yet.
        if (classCache != null){
            clazz = (Class) classCache.get(name);
            if (clazz != null){
                return clazz;
            }
        }

        // Any name containing a dot is treated as qualified; a load failure propagates and nothing
        // is cached.
        if (name.lastIndexOf('.') >= 0){
            clazz = loadClassByName(name);
            cacheClass(name, clazz);
            return clazz;
        }

        if (!missingJavaLangNames.contains(name)){
            try {
                // Uses the system class loader rather than the configured one, so java.lang types
                // never come from the custom loader.
                clazz = ClassLoader.getSystemClassLoader().loadClass("java.lang." + name);
                cacheClass(name, clazz);
                return clazz;
            } catch (ClassNotFoundException e) {
                missingJavaLangNames.add(name);
            }
        }

        // Import-set results are returned without being cached here.
        clazz = importSet.findClass(this, name);
        return clazz;
    }

    Class loadClassByName(String name) throws ClassNotFoundException {
        // Passing true runs the class's static initializers when it is first loaded.
        return Class.forName(name, true, classLoader);
    }

    private void cacheClass(String name, Class clazz) {
        if (classCache == null){
            classCache = new HashMap();
        }

        classCache.put(name, clazz);
    }
}
