package com.mia.internal.core.compiler;

import com.mia.core.compiler.Action;
import com.mia.core.compiler.ActionCompiler;
import com.mia.core.compiler.ActionParameter;
import com.mia.core.compiler.CompilationClasspath;
import com.mia.core.compiler.CompileException;
import com.mia.core.compiler.CompiledAction;
import com.mia.core.compiler.EvaluationStackTrace;
import com.mia.core.compiler.ImportSet;
import com.mia.core.compiler.JavaCompiler;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Action compiler that generates a Java class for each action, compiles it
 * with a Java compiler and caches the compiled actions.
 */
public class DefaultActionCompiler extends ActionCompiler {

	/**
	 * Name of the factory class that instanciates the Java compiler. The class
	 * is loaded by reflection.
	 */
	private static final String compilerFactoryClassName = "com.mia.core.compiler.java.CompilerFactory";

	/** Line separator */
	private static final String lineSeparator = "\n";

	/** Name of the evaluation parameters variable */
	public static final String PARAMETERS_VARIABLE = "_action_parameters";

	/** Prefix of the generated class name */
	public static final String COMPILED_ACTION_PREFIX = "CompiledAction";

	/** Name of the generated evaluation method */
	public static final String RUN_ACTION_METHOD = "runAction";

	/** Separator line */
	private static final String separatorLine = "----------";

	/** Java compiler installation directory **/
	private File compilerDirectory;

	/** Directory where class files will be stored */
	private File outputDirectory;

	/**
	 * A Map containing all known compiled actions. The action's class name is
	 * the map key and the compiled object is the map value.
	 */
	private Map compiledActions;

	/** Java compiler used to build actions */
	private JavaCompiler compiler;

	/**
	 * The class loader that will be used to load action classes
	 */
	private ActionLoader actionLoader;

	/** Compilation classpath for this compiler */
	CompilationClasspathImpl classpath; // Package access
	
	private ImportManager importManager;

	/**
	 * Creates an instance of the Java compiler.
	 * 
	 * @return a JavaCompiler instance
	 */
	private static JavaCompiler createJavaCompiler(File compilerDirectory, ClassLoader classLoader) {
		// Which compiler do we use ? By default, we force Eclipse ...
		boolean forceEclipse = true;
		// Setting the system property "com.mia.core.compiler" to exactly "javac" selects javac;
		// any other value, or no value at all, selects the Eclipse compiler.
		String forceCompiler = System.getProperty("com.mia.core.compiler");
		if (forceCompiler != null) {
			forceEclipse = !forceCompiler.equals("javac");
		}
		
		// The directory is checked before the factory is loaded, so a bad path is reported as a
		// path problem rather than as a reflection failure.
		if (!compilerDirectory.exists()) {
			throw new RuntimeException("Java compiler not found : \"" + compilerDirectory + "\" does not exist");
		}
		if (!compilerDirectory.isDirectory()) {
			throw new RuntimeException("Java compiler not found : \"" + compilerDirectory + "\" is not a directory");
		}
		try {
			JavaCompiler compiler = null;
			String factoryMethodName = forceEclipse ? "newEclipseCompiler" : "newJavacCompiler";
			// The factory is looked up by name through this class's own loader, so it only has to
			// be present at run time.
			Class compilerFactoryClass = DefaultActionCompiler.class.getClassLoader().loadClass(compilerFactoryClassName);
			Method newCompiler = compilerFactoryClass.getMethod(factoryMethodName, new Class[] {
				File.class
			});
			compiler = (JavaCompiler) newCompiler.invoke(null, new Object[] {
				compilerDirectory
			});
			return compiler;

		}
		catch (InvocationTargetException ex) {
			// Unwraps the reflective wrapper so the message shows the exception thrown by the
			// factory method itself.
			throw new RuntimeException("Java compiler not found : " + ex.getTargetException().toString());
		}
		catch (Throwable t) {
			throw new RuntimeException("Java compiler not found : " + t.toString());
		}
	}

	/**
	 * 
	 * Creates an instance of this class.
	 * 
	 * @param outputDirectory where compiled action class files will be stored
	 * @param classLoader the parent class loader from which dynamically loaded
	 *        classes can be resolved
	 */
	public DefaultActionCompiler( File compilerDirectory, File outputDirectory, ClassLoader classLoader) {
		// The compiler is created first, so a bad compiler directory fails the constructor before
		// the output directory is checked or created.
		compiler = createJavaCompiler(compilerDirectory,classLoader);
		this.compilerDirectory = compilerDirectory;
		setOutputDirectory(outputDirectory);
		actionLoader = new ActionLoader(classLoader);
		classpath = new CompilationClasspathImpl();
		compiledActions = new HashMap();
		importManager = new ImportManager(classLoader);
	}

	/**
	 * Returns the compilation classpath for this action compiler
	 * 
	 * @return the compilation classpath
	 */
	@Override
	public CompilationClasspath getClasspath() {
		return classpath;
	}

	/**
	 * Returns the compiler directory
	 */
	public File getCompilerDirectory() {
		return this.compilerDirectory;
	}

	/**
	 * 
	 * Compiles an action.
	 * 
	 * @param action the action to compile
	 * @param strict false to report compilation errors and a missing return
	 *        statement as exceptions; true to go on creating the class even
	 *        if compilation errors are found.
	 * @exception CompileException if a compilation problem is encountered
	 */
	@Override
	public void compileAction(Action action, boolean strict) throws CompileException {
		CompiledAction compiledObject = null;
		// Delete any existing Mia evaluables
		clearEvaluable(action);
		// Build the class name and look for an already compiled action
		String body = getCompilableBody(action);
		// The class name is derived from the action's content, so an identical action compiled
		// earlier, either in memory or as a class file in the output directory, is reused without
		// recompiling.
		String className = getCompiledActionClassname(action, body);
		CompilationSourceImpl source = new CompilationSourceImpl(this, action, className);
		compiledObject = findCompiledAction(source);
		if (compiledObject == null) {
			try {
				String compilerInput = getCompiledActionBody(action, className, body, strict);
				source.setContents(compilerInput);
				// compiledObject can still be null here when the compiler produced no code and no
				// earlier class exists.
				compiledObject = compileSource(source, strict);
			}
			catch (CompileException ex) {
				// Add hints to the error message and rethrow it
				translateCompileError(action, ex);
			}
		}
		setCompiledAction(action, compiledObject);
	}

	// Adds diagnostic hints to the given compile error and throws it. This function never returns normally.
	private void translateCompileError(Action action, CompileException ex) throws CompileException {
		// For "The type X is ambiguous" errors, list the matching types found in java.lang
		// and in the package imports of the action
		CompileException result = ex;
		// The ambiguity hint needs both phrases in this order, and "The type " must not start at
		// position 0.
		int i1 = result.getMessage().indexOf("The type ");
		int i2 = result.getMessage().indexOf(" is ambiguous");
		if ((i1 > 0) && (i2 > 0) && (i1 < i2)) {
			String shortname = result.getMessage().substring(i1 + "The type ".length(),i2);
			String message = result.getMessage().substring(0,i2 + 15);
			message = message + "\nMatching types are :";

			// Check for java.lang class
			String className = "java.lang." + shortname;
			try {
				Class clazz = Class.forName(className);
				message = message + "\n" + className;
			}
			catch (ClassNotFoundException cnxEx) {
				// Ignore any problem, this is just diagnosis ...
			}

			// Now check every import clause for the shortName
			List imports = action.getImportSet().getImports();
			for (Iterator iter = imports.iterator(); iter.hasNext();) {
				String importClause = (String) iter.next();
				if (importClause.endsWith(".*")) {
					// Dropping only the trailing "*" keeps the dot, e.g. "java.util.*" with "List"
					// gives "java.util.List".
					className = importClause.substring(0,importClause.length() - 1) + shortname;
					try {
						findClass(className,action.getImportSet());
						message = message + "\n" + className;
					}
					catch (ClassNotFoundException exCnf) {
						// Of course, this will fail for clauses which doesn't match ...
					}
				}
			}
			message = message + "\n" + result.getMessage().substring(i2 + 14);
			result = new CompileException(message);
		}

		// Translate getString/getList errors to something more meaningful ...
		if ((result.getMessage().indexOf("getString(String) is undefined") > 0)
				|| (result.getMessage().indexOf("getString(Call) is undefined") > 0)) {
			// When using 'YYY.getString(XXX)' syntax, propose 'manager.getString(YYY,XXX)'
			String message = result.getMessage();
			// The hints below are chosen by the method signature the compiler reports as
			// undefined. The first matching branch wins and the others are skipped.
			message = message + "\n\nNote : 'YYY.getString(XXX)' syntax is no more supported since Mia-Generation 6.1.0.";
			message = message + "\nIt has been replaced with 'manager.getString(YYY,XXX)'";
			message = message + "\n(for more details, see compatibility chapter in the release notes).";
			result = new CompileException(message);
		}
		else if ((result.getMessage().indexOf("getList(String) is undefined") > 0)
				|| (result.getMessage().indexOf("getList(Call) is undefined") > 0)) {
			// When using 'YYY.getList(XXX)' syntax, propose 'manager.getList(YYY,XXX)'
			String message = result.getMessage();
			message = message + "\n\nNote : 'YYY.getList(XXX)' syntax is no more supported since Mia-Generation 6.1.0.";
			message = message + "\nIt has been replaced with 'manager.getList(YYY,XXX)'";
			message = message + "\n(for more details, see compatibility chapter in the release notes).";
			result = new CompileException(message);
		}
		else if ((result.getMessage().indexOf("action(String) is undefined") > 0)
				|| (result.getMessage().indexOf("action(Call) is undefined") > 0)) {
			// When using 'YYY.action(XXX)' syntax, propose 'manager.action(YYY,XXX)'
			String message = result.getMessage();
			message = message + "\n\nNote : 'YYY.action(XXX)' syntax is no more supported since Mia-Generation 6.1.0.";
			message = message + "\nIt has been replaced with 'manager.action(YYY,XXX)'";
			message = message + "\n(for more details, see compatibility chapter in the release notes).";
			result = new CompileException(message);
		}
		else if ((result.getMessage().indexOf("apply(String, String) is undefined") > 0)
				|| (result.getMessage().indexOf("apply(String, String, String) is undefined") > 0)
				|| (result.getMessage().indexOf("apply(String, Call) is undefined") > 0)
				|| (result.getMessage().indexOf("apply(String, Call, String) is undefined") > 0)) {
			// When using 'YYY.apply(...)' syntax, propose 'manager.apply(YYY,...)'
			String message = result.getMessage();
			message = message + "\n\nNote : 'YYY.apply(...)' syntax is no more supported since Mia-Generation 6.1.0.";
			message = message + "\nIt has been replaced with 'manager.apply(YYY,...)'";
			message = message + "\n(for more details, see compatibility chapter in the release notes).";
			result = new CompileException(message);
		}
		else if ((result.getMessage().indexOf("collect(String, String) is undefined") > 0)
				|| (result.getMessage().indexOf("collect(String, String, boolean) is undefined") > 0)
				|| (result.getMessage().indexOf("collect(String, String, Boolean) is undefined") > 0)
				|| (result.getMessage().indexOf("collect(String, Call) is undefined") > 0)
				|| (result.getMessage().indexOf("collect(String, Call, boolean) is undefined") > 0)
				|| (result.getMessage().indexOf("collect(String, Call, Boolean) is undefined") > 0)) {
			// When using 'YYY.collect(...)' syntax, propose 'manager.collect(YYY,...)'
			String message = result.getMessage();
			message = message + "\n\nNote : 'YYY.collect(...)' syntax is no more supported since Mia-Generation 6.1.0.";
			message = message + "\nIt has been replaced with 'manager.collect(YYY,...)'";
			message = message + "\n(for more details, see compatibility chapter in the release notes).";
			result = new CompileException(message);
		}

		// When no hint applies, the original exception is rethrown unchanged.
		throw result;
	}

	private CompiledAction compileSource(JavaCompiler.Source source, boolean strict) throws CompileException {
		JavaCompiler.Result compilerOutput = compiler.compile(source);
		// Errors abort only when strict is false. In strict mode, a result that still carries code
		// is loaded as usual.
		if (compilerOutput.hasErrors() && !strict) {
			String errorOutput = compilerOutput.getErrorMessage();
			// The separator may be followed by "\r\n" or "\n"; both are removed with it.
			if (errorOutput.startsWith(separatorLine)) {
				// Remove the leading separator line
				int pos = separatorLine.length();
				if (errorOutput.charAt(pos) == '\r')
					pos++;
				if (errorOutput.charAt(pos) == '\n')
					pos++;
				errorOutput = errorOutput.substring(pos);
			}
			// Replaces the generated signature "runAction(java.lang.Object[] _action_parameters)"
			// with the action's public name, so messages point at the user's action.
			errorOutput = StringUtils.replace(errorOutput,RUN_ACTION_METHOD + "(java.lang.Object[] "
					+ PARAMETERS_VARIABLE + ")",source.getPublicName());
			throw new CompileException(errorOutput);
		}
		else if (compilerOutput.hasCompiledCode()) {
			// A loader accepts each class name only once. In compileAction this runs only after
			// both the cache and the output directory lookup have missed.
			Class actionClass = actionLoader.defineActionClass(source.getJavaName(),compilerOutput.getCompiledCode());
			CompiledAction compiledObject = instantiateAction(source,actionClass);
			return compiledObject;
		}
		else {
			// No errors and no code: falls back to the cache and output directory, which may give
			// null.
			return findCompiledAction(source);
		}
	}

	/**
	 * StreamTokenizer's default syntax treats quotes as string delimiters, so a word inside a
	 * string literal or a comment is not counted. "returned" is a different word and does not
	 * match "return".
	 */
	private static boolean containsToken(String text, String lookedUpToken) {
		try {
			// Create tokenizer for this string
			StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(text));

			// Ignore comments
			tokenizer.slashStarComments(true);
			tokenizer.slashSlashComments(true);

			// Find looked up token
			for (int token = tokenizer.nextToken(); token != StreamTokenizer.TT_EOF; token = tokenizer.nextToken()) {
				if ((token == StreamTokenizer.TT_WORD) && tokenizer.sval.equals(lookedUpToken))
					return true;
			}
		}
		catch (IOException ex) {
			// Reading from a StringReader is not expected to fail; if it does, the token counts as
			// absent.
			return false;
		}
		return false;
	}

	/**
	 * 
	 * Finds a class by name.
	 * 
	 * @param className the class name
	 * @param imports the import set used to resolve the class
	 * @return the looked up class
	 */
	@Override
	public Class findClass(String className, ImportSet imports) throws ClassNotFoundException {		
		// The cast limits callers to import sets built by this compiler's newImport methods.
		return importManager.findClass(className, (DefaultImportSet) imports);
	}

	/**
	 * 
	 * Returns the directory where pre-compiled action class files are stored.
	 * The directory returned is never null.
	 * 
	 * @return the precompiled actions directory
	 */
	@Override
	public File getOutputDirectory() {
		return outputDirectory;
	}

	/**
	 * 
	 * Finds an existing compiled action. Returns null if action is not found.
	 * 
	 * @param source the compilation source to look up
	 * @return the compiled action, null if not found
	 */
	private CompiledAction findCompiledAction(JavaCompiler.Source source) {
		// First, look in the cache of compiled actions
		CompiledAction compiledAction = (CompiledAction) getCompiledActions().get(source.getJavaName());
		if (compiledAction != null)
			return compiledAction;
		String className = source.getJavaName ();
		// Try the output directory
		try {
			// The loader's findClass is called directly, so only the class file in the output
			// directory is tried, not the parent loader. Errors such as a malformed or
			// already-defined class also count as not found.
			Class actionClass = actionLoader.findClass(className);
			return instantiateAction(source,actionClass);
		}
		catch (ClassNotFoundException ex) {// Ignore, action class was not found
		}
		catch (java.lang.Error ex) {// Ignore, action class was not found
		}
		return null;
	}

	/**
	 * Instanciates the action class and caches the instance.
	 * 
	 * @param source the compilation source of the action
	 * @param actionClass Action Class of the compiled action to instantiate
	 * @return an instance of the compiled action
	 */
	private CompiledAction instantiateAction(JavaCompiler.Source source, Class actionClass) {
		try {
			// newInstance needs a public no-argument constructor, which the generated public class
			// has implicitly.
			CompiledAction compiledAction = (CompiledAction) actionClass.newInstance();
			// Cached under the Java name, so later lookups for the same content return this same
			// instance.
			getCompiledActions().put(source.getJavaName(),compiledAction);
			return compiledAction;
		}
		catch (InstantiationException ex) {
			throw new RuntimeException(ex.toString());
		}
		catch (IllegalAccessException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * 
	 * Returns the java code to compile for the specified action.
	 * 
	 * @param action the action
	 * @param className the generated class name
	 * @param userBody the user-written body of the action
	 * @param strict true to accept a body without return statement for a
	 *        non-void action
	 * @exception CompileException if any compilation problem is encountered
	 */
	@Override
	public String getCompiledActionBody(Action action, String className, String userBody, boolean strict)
			throws CompileException {

		// A buffer to hold the compiled action class source
		StringBuffer buf = new StringBuffer(4096);

		// Add the imports
		Collection imports = action.getImportSet().getImports();
		for (Iterator iter = imports.iterator(); iter.hasNext();) {
			// One line per import; computeLineOffset relies on this count.
			buf.append("import " + iter.next() + ";" + lineSeparator);
		}

		// Add the class header
		buf.append("public class " + className + " implements " + CompiledAction.class.getName() + " { " + lineSeparator);

		// Add the public evaluation method
		buf.append("\tpublic java.lang.Object evaluate(java.lang.Object[] " + PARAMETERS_VARIABLE + ") {return " + RUN_ACTION_METHOD + "("
				+ PARAMETERS_VARIABLE + ");}\n");
		// evaluate returns Object for every action, while runAction carries the declared return
		// type. compileSource rewrites this signature in error output.
		buf.append("\tpublic " + action.getReturnTypeName() + " " + RUN_ACTION_METHOD + "(java.lang.Object[] " + PARAMETERS_VARIABLE + ") {"
				+ lineSeparator);

		// Assign user-defined parameters to variables
		int paramIndex = 0;
		Collection parameters = action.getParameters();
		for (Iterator iter = parameters.iterator(); iter.hasNext();) {
			ActionParameter param = (ActionParameter) iter.next();
			// Values are taken from the array by position, in getParameters order, one line each.
			// System parameters are final so user code cannot reassign them.
			buf.append("\t\t" + (param.isSystem()?"final ":"") + param.getTypeName() + " " + param.getName() + " = (" + param.getTypeName() + ") " + PARAMETERS_VARIABLE
					+ "[" + paramIndex + "];" + lineSeparator);
			paramIndex++;
		}

		// Add user code
		buf.append(userBody + lineSeparator);

		// If a return stement is missing and the returned type is void, add one
		// else, if not in strict mode, return a compilation error
		if (!containsToken(userBody,"return") && !containsToken(userBody,"throw")) {
			if (action.getReturnType() == Void.class) {
				// Only a Void return type gets an implicit "return null;". Other types without a
				// return are left to the compiler when strict is true.
				buf.append("\t\treturn null;\n");
			}
			else if (!strict) {
				throw new CompileException("No return statement found");
			}
		}

		// Close the method and the class
		buf.append("\t}\n");
		buf.append("}\n");

		// Return the newly built code
		return buf.toString();

	}

	/**
	 * Get the class file corresponding to the given compiled action
	 */
	@Override
	public File getCompiledActionClassFile(Action action) throws CompileException {
		// The class file is named after the compiled action class name
		String className = getCompiledActionClassname(action, getCompilableBody(action));
		String classFileName = className + ".class";
		// Must match the file name ActionLoader.findClass reads.
		return new File(getOutputDirectory(),classFileName);
	}

	/**
	 * Get the class name corresponding to the given compiled action
	 */
	@Override
	public String getCompiledActionClassname(Action action, String stringifiedAction) {

		StringBuffer cm = new StringBuffer();
		// All the clauses, inherited ones included, as they all decide what the body's names mean.
		cm.append(action.getImportSet().getImports().toString() + "|");
		cm.append(action.getReturnType().toString() + "|");
		Collection parameters = action.getParameters();
		for (Iterator iter = parameters.iterator(); iter.hasNext();) {
			ActionParameter param = (ActionParameter) iter.next();
			// Parameter order is part of the hashed text, so reordering parameters yields a
			// different class name.
			cm.append(param.getName() + " " + param.getType());
		}
		cm.append("|" + stringifiedAction);

		// The class name is built from a hash of the action's import set,
		// return type, parameters and body
		String className = COMPILED_ACTION_PREFIX + computeHash(cm.toString());

		// Replace any minus sign which cannot be contained in a java identifier
		// by an acceptable character
		className = className.replace('-','0');
		return className;
	}

	/**
	 * Polynomial hashing function with base 37
	 */
	private static final long computeHash(String s) {
		long h = 0;
		int off = 0;
		char val[] = s.toCharArray();
		int len = s.length();
		// Long multiplication wraps on overflow without error, so long texts still produce a
		// 64-bit value.
		for (int i = len; i > 0; i--) {
			h = 37 * h + val[off++];
		}
		return h;
	}

	/**
	 * Accesses the compiled actions map
	 */
	private Map getCompiledActions() {
		return compiledActions;
	}

	/**
	 * Makes sure that the specified file is a directory, creates it if
	 * necessary and checks that it can be written to
	 * 
	 * @param directory the output directory to ensure
	 * @exception IllegalArgumentException if directory exists and doesn't match
	 *                these requirements or if directory could not be created
	 */
	private void setOutputDirectory(File directory) {
		// Check that directory exists
		if (directory.exists()) {
			if (!directory.isDirectory()) {
				throw new IllegalArgumentException("\"" + directory + "\" is not a directory");
			}
			if (!directory.canWrite()) {
				throw new IllegalArgumentException("\"" + directory + "\" is read only");
			}
		}
		// Try creating non existing directories
		else if (!directory.mkdirs()) {
			throw new IllegalArgumentException("Unable to create directory \"" + directory + "\"");
		}
		outputDirectory = directory;
	}

	@Override
	public ImportSet newImport(ImportSet parentImportSet, Collection imports) {
		return new DefaultImportSet(new ImportSet[] { parentImportSet }, imports);
	}

	@Override
	public ImportSet newImport(Collection imports) {
		return new DefaultImportSet((ImportSet[]) null, imports);
	}
	
	@Override
	public ImportSet newImport(ImportSet[] importSetArray, Collection imports) {
		return new DefaultImportSet(importSetArray, imports);
	}

	/**
	 * Switches to silent mode. More precisely, this tells the compiler to never
	 * write on the console.
	 */
	@Override
	public void setBatchMode(boolean flag) {
		compiler.setBatchMode(flag);
	}

	/**
	 * Computes the line offset of the action's user body within the actual
	 * source compiled by javac. That is, the total number of lines between the
	 * beginning of the compilation source, and the beginning of the actual
	 * user's body.
	 */
	static int computeLineOffset(Action action) {
		int offset = 0;

		// Add number of imports
		offset += action.getImportSet().getImports().size();

		// Add number of parameters
		offset += action.getParameters().size();

		// Add number of lines from class header and method header
		offset += 3;

		// Add number of lines before action body
		offset += action.getUserBodyLineStart();

		return offset;
	}

	/**
	 * Creates a stack trace of the specified throwable, filtered of its
	 * internal part.
	 */
	@Override
	public EvaluationStackTrace createStackTrace(Throwable ex) {
		return new EvaluationStackTraceImpl(ex);
	}

	public JavaCompiler getCompiler() {
		return this.compiler;
	}

	/**
	 * Get the java source for this action. The java code is the whole java 
	 * source that is compiled. The action itself is not compiled.
	 * @param action
	 * @param strict
	 * @return JavaCompiler.Source the java source corresponding to the action
	 * @exception CompileException if any compilation problem is encountered
	 */
	@Override
	public JavaCompiler.Source getSource(Action action, boolean strict) throws CompileException{
		JavaCompiler.Source source = null;

		String body = getCompilableBody(action);
		String className = getCompiledActionClassname(action, body);
		// Builds the same class name and source text as compileAction, but nothing is compiled,
		// loaded or cached.
		source = new CompilationSourceImpl(this, action, className);

		String compilerInput = getCompiledActionBody(action, className, body, strict);
		((CompilationSourceImpl)source).setContents(compilerInput);

		return source;
	}

	private class ActionLoader extends ClassLoader {

		public ActionLoader(ClassLoader parentLoader) {
			super(parentLoader);
		}

		Class defineActionClass(String className, byte[] code) {
			// Throws LinkageError if this loader already defined the name.
			return defineClass(className,code,0,code.length);
		}

		@Override
		protected Class findClass(String className) throws ClassNotFoundException {
			// The class file sits directly in the output directory, named by the class name
			// alone; generated classes have no package.
			File classFile = new File(getOutputDirectory(),className + ".class");
			try (FileInputStream classStream = new FileInputStream(classFile)) {
				int size = (int) classFile.length();
				byte[] classData = new byte[size];
				classStream.read(classData,0,size);
				return defineClass(className,classData,0,size);
			}
			catch (IOException ex) {
				// Any I/O failure, including a missing file, is reported as not found.
				throw new ClassNotFoundException();
			}
		}
	}
}
