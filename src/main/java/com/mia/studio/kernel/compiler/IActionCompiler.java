package com.mia.studio.kernel.compiler;

import com.mia.common.ISourceProblem;
import com.mia.core.compiler.EvaluationStackTrace;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Define contract used to compile Mia action script.
 */
public interface IActionCompiler {

    /**
     * Interface fields are implicitly public, static and final, so every caller shares this one
     * compiler. It is created when the interface is first initialized. Reading the String
     * constants below does not trigger that, because they are compile-time constants copied into
     * the code that uses them. This includes RESOLUTION_ERROR_OCCURRENCE_TIME, a concatenation of
     * two constants whose value is the resolution marker id followed by ".creationTime".
     */
    IActionCompiler INSTANCE = new DefaultActionCompiler();

    /** Message given when a {@link CoreException} is raised. */
    String INVALID_ACTION_CONTAINER = "Invalid action container";

    /** Message given when code generation or compilation error(s) occured. */
    String JAVA_COMPILATION_ERROR_MESSAGE = "Java compilation error";

    /** Path where generated source lives. **/
    String GENERATED_SRC_PATH = "miaStudio/generated/src";

    /** The name of the method hosting user-defined code. **/
    String USER_CODE_METHOD = "__invoke_user_code__"; //$NON-NLS-1$

    /** Marker used to tag Mia Model problems. **/
    String MIA_MODEL_PROBLEM_MARKER = "com.mia.studio.kernel.problem";

    /** Marker used to tag Java resolution problems. **/
    String MIA_RESOLUTION_PROBLEM_MARKER = "com.mia.studio.kernel.resolution_problem";

    /** Key used to keep track of time an error occurred when resolving java compilation unit. **/
    String RESOLUTION_ERROR_OCCURRENCE_TIME = MIA_RESOLUTION_PROBLEM_MARKER + ".creationTime";

    /** Get file where specified {@link Action action} java class is defined. **/
    IFile computeActionFile(Action action, String headerCode, String packageName, IContainer container) throws CompileException;

    /** Compile specified Mia action to java sources in the given container. **/
    IFile compileAction(Action action, String headerCode, String packageName, IContainer container) throws CompileException;

    /** Create {@link CompiledAction} in memory but do not save it to disk. **/
    void createCompiledAction(Action action, String headerCode, String packageName, String actionJavaClass, boolean force) throws CompileException;

    /** Instantiate a action loader that can load a script from the given bundle. **/
    IActionLoader getActionLoader(String mainClass) throws CompileException;

    /** Return a stack trace which is with Mia scripts **/
    EvaluationStackTrace createStackTrace(Throwable throwable);

    /**
     * Builds an ImportSet from the given import names. Unlike the compile and lookup methods
     * around it, it declares no checked exception, so callers need no CompileException handling.
     * getImports on the returned set is the way to read back the ordered names.
     */
    ImportSet newImport(Collection<String> imports);

    /**
     * Return the folder that contains java classes (CompiledAction for example) for test.
     * 
     * @param container
     * @param path
     * @param forCreation
     * @return
     * @throws CompileException
     */
    IFolder getCompileActionFolder(IContainer container, String path, boolean forCreation) throws CompileException;

    /**
     * Returns a list of folders that are no longer uses and can thus be safely deleted.
     * 
     * @param project
     * @param usedScriptResource
     * @return
     * @throws CoreException
     */
    List<IFolder> getObsoleteActionFolders(IProject project, List<IResource> usedScriptResource) throws CoreException;

    /**
     * Returns the package name (for java classes) from the emf resource URI.
     */
    String getJavaPackageName(String projectName, boolean includeGeneratedSourceFolder);

    /**
     * If there is any compilation error in the generated java external script file.
     */
    boolean hasCompilationError(Action action, String headerCode, String packageName, IContainer container);

    /**
     * If there is any compilation error in the specified java source file.
     */
    boolean hasCompilationError(IFile file);

    /**
     * Creates a problem marker for the given source problem on the given resource
     * 
     * @see #MIA_MODEL_PROBLEM_MARKER
     */
    void createProblemMarker(IResource file, ISourceProblem problem) throws CoreException;

    /**
     * Creates a resolution problem marker for the given source problem on the given resource
     * 
     * @see #MIA_RESOLUTION_PROBLEM_MARKER
     * @see #RESOLUTION_ERROR_OCCURRENCE_TIME
     */
    void createResolutionProblemMarker(IResource file, ISourceProblem problem, long ocurrenceTime) throws CoreException;

    /**
     * If returns a list of the generated java external script file compilation error.
     */
    List<ISourceProblem> getSourceProblems(IFile file);

    /**
     * If returns a compilation error of the generated java external script file is any.
     */
    ISourceProblem getCompilationError(Action action, String headerCode, String packageName, IContainer container);

    /**
     * Computes the error line number relative to the given action from an absolute line number.
     */
    int computeRelativeErrorLineNumber(Action action, String headerCode, String packageName, IContainer container, int absoluteLineNumber) throws CoreException;

    /**
     * Generate the Java code of a mia action that has been parsed into a model.
     * 
     * @param action
     *            the action.
     * @param container
     *            the container of the action.
     * @return Generated code.
     * @throws CompileException
     *             if something goes wrong during compilation.
     */
    String generateBoundActionCode(Action action, IContainer container) throws CompileException;

    /**
     * Create a class loader that can load scripts externals javaClasses.
     * 
     * @param parentLoader
     *            the parent classLoader in hierarchy.
     * @param listenResourceChanges
     *            if True that the returned classloader will be out of sync when related java project
     *            changes.
     */
    IActionLoader createActionLoader(ClassLoader parentLoader, boolean listenResourceChanges, IClassLoaderAdapter adapter);
}
