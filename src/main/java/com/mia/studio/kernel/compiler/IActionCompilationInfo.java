package com.mia.studio.kernel.compiler;

import java.util.List;

public interface IActionCompilationInfo {
    public String getName();
    public String getReturnType();
    public List<ActionParameter> getParameters();
    
    public ImportSet getImportSet();

    /**
     * Action and ActionIType both return null here.
     */
    public Class<?> getImplementationBaseClass();

    /**
     * The body that will be compiled. Implementations may pre process
     * the body in some way and add code etc.
     *  
     * @return the body to compile
     * @throws CompileException
     */
    public String getCompilableBody() throws CompileException;
}
