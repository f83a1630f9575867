package com.mia.core.compiler;

import com.mia.common.io.Files;
import com.mia.internal.core.compiler.DefaultActionCompiler;

import java.io.File;
import java.util.Collection;

/**
 * Compile mia's actions as Java code.
 */
public abstract class ActionCompiler {
	
	/**
	 * Always returns DefaultActionCompiler.
	 */
	public static final ActionCompiler newInstance(
			File compilationClasspath, 
			File compilationDirectory,
			ClassLoader parentClasspathLoader) {
		return new DefaultActionCompiler(
			compilationClasspath, 
			compilationDirectory, 
			parentClasspathLoader);
	}
	
	/**
	 * Get the common classpath of every actions.
	 *   
	 * @return Classpath of compilation module.
	 */
	public abstract CompilationClasspath getClasspath(); 
	
	/*
	 * ============================================================
	 * Compiler services
	 * ============================================================
	 */
	/**
	 * Compile Java action and attach this compiled action to his object.
	 * 
	 * @param action
	 *            <code>Action</code> to compile
	 * @param batchMode
	 * 			true if compilation mode is for batch<br>
	 * 			false if compilation mode is for GUI<br>         
	 * @throws CompileException
	 *             in case of compilation error
	 */
	public abstract void compileAction(Action action, boolean batchMode)
			throws CompileException;
	
	/**
	 * Find a compiled class by name.
	 * @param qualifiedName
	 * @param importSet
	 * @return the class found
	 * @throws ClassNotFoundException
	 */
	public abstract Class findClass(final String qualifiedName, final ImportSet importSet)
			throws ClassNotFoundException; 
	
	/*
	 * ============================================================
	 * Public services
	 * ============================================================
	 */
	public abstract File getOutputDirectory();
	
	public abstract File getCompiledActionClassFile(Action action)
			throws CompileException;

	public abstract ImportSet newImport(ImportSet superImport,
			Collection globalNamespace);

	public abstract ImportSet newImport(Collection namespace);

	public abstract ImportSet newImport(ImportSet[] imports, Collection globalNamespace);
	
	/**
	 * @param status  
	 * 		<code>true</code> for batch compilation mode.
	 */
	public abstract void setBatchMode(boolean status);
	
	/**
	 * These three bridges reach package-private members of Action, so subclasses in other packages
	 * can attach, clear and read compiled actions.
	 */
	protected final void clearEvaluable(Action action) {
		action.clearCompiledAction();
	}
	
	protected final void setCompiledAction(Action action, CompiledAction requisite) {
		action.setCompiledAction(requisite);
	}
	
	protected final String getCompilableBody(Action action) throws CompileException {
		return action.getCompilableBody();
	}
	
	public abstract EvaluationStackTrace createStackTrace(Throwable throwable);
	/**
	 * Add the jar files of a directory to the compilation classpath
	 * when they are not already contained.
	 * @param directoryImport 
	 * 		directory where all jar files are searched for adding
	 * 		to all compiling actions classpath 
	 */
	public void checkClassPath (File directoryImport) {
		// Only jars not already present are added. Presence is decided by the classpath's
		// contains.
		File [] jarLibraries = Files.listFiles(directoryImport, "jar");
		for(int i = 0; i < jarLibraries.length; i++)
			if (!getClasspath().contains(jarLibraries[i]))
				getClasspath().add (jarLibraries[i]);
	}
	/**
	 * Get compiled action class name.
	 * @param action
	 * @param publicActionClassname
	 * 
	 * @return compiled action name 
	 */
	public abstract String getCompiledActionClassname(Action action, String publicActionClassname);
	/**
	 * implement this service to return the correct java statements
	 */
	public abstract String getCompiledActionBody(
			Action action, String publicActionClassname, String actionClassname, boolean batchMode)
			throws CompileException; 
	
	/**
	 * The source must match the batch or GUI mode that compileAction was called with.
	 */
	public abstract JavaCompiler.Source getSource(
			Action action, boolean batchMode) throws CompileException;
	
}
