/*
 * Describes one action's generated Java source for the compiler: names, contents, target file,
 * first line and classpath. The file and start line are worked out on first request and cached.
 * The contents stay null until setContents is called. The classpath comes from the compiler's
 * shared classpath object, so it reflects later changes there.
 */
package com.mia.internal.core.compiler;

import com.mia.core.compiler.Action;
import com.mia.core.compiler.JavaCompiler;

import java.io.File;

class CompilationSourceImpl implements JavaCompiler.Source {
    private DefaultActionCompiler compiler;
    private Action                action;
    private String                javaName;
    private String                contents;
    private File                  file;
    private int                   startLine;

    public CompilationSourceImpl(final DefaultActionCompiler compiler, final Action action, final String javaName) {
        this.compiler = compiler;
        this.action = action;
        this.javaName = javaName;
        // -1 means not yet computed; a negative computed result is not cached and is recomputed on
        // each call.
        this.startLine = -1;
    }

    void setContents(final String contents) {
        this.contents = contents;
    }

    @Override
    public String getPublicName() {
        return this.action.getName();
    }

    @Override
    public String getJavaName() {
        return this.javaName;
    }

    @Override
    public File getFile() {
        if (this.file == null) {
            // Resolved against the output directory at first call, so later changes to that
            // directory do not move this file.
            this.file = new File(this.compiler.getOutputDirectory(), getJavaName() + ".java");
        }
        return this.file;
    }

    @Override
    public String getContents() {
        return this.contents;
    }

    @Override
    public int getStartLine() {
        if (this.startLine < 0) {
            this.startLine = DefaultActionCompiler.computeLineOffset(this.action);
        }
        return this.startLine;
    }

    /**
     * Compilation classpath.
     * 
     * @return
     */
    @Override
    public String getClasspath() {
        // Reuses the shared cached string, which is rebuilt only after that classpath changes.
        return this.compiler.classpath.buildClasspath();
    }
}
