/*
 * Keeps an ordered list of extra files for compilation and builds a classpath string from them
 * only when asked. Each mutator (add, addAll, remove, clear) drops the cached string, so the next
 * buildClasspath call rebuilds it from scratch; contains and getFiles read the list and leave the
 * cache alone. The result is the JVM's own classpath followed by each listed file not already on
 * it.
 */
package com.mia.internal.core.compiler;

import com.mia.core.compiler.CompilationClasspath;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class CompilationClasspathImpl implements CompilationClasspath {
    /**
     * Duplicates are allowed here, and remove drops only the first matching entry.
     */
    private List   files     = new ArrayList();

    /**
     * Null means stale; only buildClasspath fills it, and it is reused until the next mutation.
     */
    private String classpath;

    public CompilationClasspathImpl() {
    }

    private void invalidate() {
        this.classpath = null;
    }

    @Override
    public void add(final File f) {
        this.files.add(f);
        invalidate();
    }

    @Override
    public void addAll(final File[] l) {
        this.files.addAll(Arrays.asList(l));
        invalidate();
    }

    @Override
    public boolean contains(final File f) {
        return this.files.contains(f);
    }

    @Override
    public void remove(final File f) {
        this.files.remove(f);
        invalidate();
    }

    @Override
    public void clear() {
        this.files.clear();
        invalidate();
    }

    @Override
    public File[] getFiles() {
        File[] result = new File[this.files.size()];
        // The array is sized exactly, so toArray fills it in list order.
        this.files.toArray(result);
        return result;
    }

    @SuppressWarnings ( "unchecked")
    String buildClasspath() {
        if (this.classpath == null) {
            // Starts from the JVM's own classpath and appends each file path not already an entry
            // of it. For example, "a.jar" plus "b.jar" on Unix gives "a.jar:b.jar".
            this.classpath = System.getProperty("java.class.path");
            for (Iterator i = this.files.iterator(); i.hasNext();) {
                File nextFile = (File) i.next();
                String pathName = nextFile.getPath();
                // The check runs against the string as extended so far, so a file listed twice is
                // appended once; matching is exact on getPath, so "lib/a.jar" and "./lib/a.jar"
                // both appear.
                if (!Arrays.asList(this.classpath.split(File.pathSeparator)).contains(pathName)) {
                    // Prevents a doubled separator when the property already ends with one.
                    if (!this.classpath.endsWith(File.pathSeparator)) {
                        this.classpath += File.pathSeparatorChar;
                    }
                    this.classpath += pathName;
                }
            }
        }
        return this.classpath;
    }
}
