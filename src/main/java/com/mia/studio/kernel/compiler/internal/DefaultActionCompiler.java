/*
 * Generates Java source for actions, places it in workspace folders, and reads the resulting
 * problem markers back. compileAction derives a package path from the symbolic name and a class
 * name from the action group, name and parameter count. It then creates the folders and a
 * package-info file and runs a GenerationJob, which writes the class through
 * generateCompiledActionBody. Errors the job collects become problem markers on the file.
 * generateBoundActionCode runs the same job into memory. getCompilationError, hasCompilationError
 * and computeRelativeErrorLineNumber read the generated file back, the last using
 * findUserCodeRegion to map a Java line to a line of the action body; the instance flag
 * useShortPackageName feeds every package path computed here.
 */
package com.mia.studio.kernel.compiler.internal;

import com.mia.common.ISourceProblem;
import com.mia.common.util.Strings;
import com.mia.core.compiler.EvaluationStackTrace;
import com.mia.internal.core.compiler.EvaluationStackTraceImpl;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.kernel.MiaKernelPlugin;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.CompiledAction;
import com.mia.studio.kernel.compiler.IActionCompilationInfo;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.IActionLoader;
import com.mia.studio.kernel.compiler.IClassLoaderAdapter;
import com.mia.studio.kernel.compiler.ImportSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.osgi.framework.Bundle;

/**
 * Besides the useShortPackageName flag, the state is static: the two loaded templates and the
 * compiled user-code pattern, shared by all instances.
 */
public class DefaultActionCompiler implements IActionCompiler {
    /*
     * (non-Javadoc)
     * @param container between the project and the parent folder of action java files
     * @see com.mia.studio.kernel.compiler.IActionCompiler#getCompileActionFolder(org.eclipse.core.resources.IContainer, java.lang.String, boolean)
     */
    @Override
    public IFolder getCompileActionFolder(final IContainer container, final String symbolicName,
            final boolean createRecursively) throws CompileException {
        // With a project as container the path starts with GENERATED_SRC_PATH; with a folder it is
        // only the package path, which is empty for a blank symbolic name.
        IPath path = computePackagePath(container, symbolicName);
        IFolder folder;
        if (createRecursively) {
            // segments[0] needs at least one segment, so this branch expects a project container
            // or a non-blank symbolic name.
            String[] segments = path.segments();
            folder = container.getFolder(new Path(segments[0]));
            for (int i = 1; i < segments.length; i++) {
                // A folder already known to the workspace or already present on disk is not
                // created again; a creation failure is printed and the walk goes on to the next
                // segment.
                if (!folder.exists() && !folder.getLocation().toFile().isDirectory()) {
                    try {
                        folder.create(true, true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                folder = folder.getFolder(segments[i]);
            }
            // The last segment is created after the loop, and unlike the loop only the workspace
            // state is checked here.
            if (!folder.exists()) {
                try {
                    folder.create(true, true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without createRecursively the handle is returned as is and may point to a folder
            // that does not exist.
            folder = container.getFolder(path);
        }
        return folder;
    }

    private static final String[] SUPPRESS_WARNINGS = new String[] { "unused", "serial", "rawtypes" };

    /**
     * Also used by getObsoleteActionFolders, where the project-relative result is compared with
     * folder paths, so both must be built by the same rule.
     */
    private IPath computePackagePath(final IContainer container, final String symbolicName) {
        String packagePath = null;
        // The pattern must match the whole string, so null, "" and "   " all count as blank and
        // give no package segment.
        if (symbolicName != null && !symbolicName.matches("\\s*")) {
            packagePath = StringUtils.getJavaPackagePath(symbolicName, true, isUseShortPackageName(),
                    MAX_PACKAGE_PATH_LENGTH);
        }
        IPath path = new Path("");
        if (container instanceof IProject) {
            path = new Path(GENERATED_SRC_PATH);
        }
        if (packagePath != null) {
            path = path.append(packagePath);
        }
        return path;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.kernel.compiler.IActionCompiler#hasCompilationError(com.mia.studio.kernel.compiler.Action, java.lang.String, java.lang.String, org.eclipse.core.resources.IContainer)
     */
    @Override
    public boolean hasCompilationError(final Action action, final String symbolicName,
            final String actionGroup, final IContainer container) {
        // A null container gives false without looking at any file.
        if (container != null) {
            IFile file = container.getFile(computeActionPath(action, symbolicName, actionGroup,
                    container));
            return hasCompilationError(file);
        }
        return false;

    }

    /**
     * Reads resolution problem markers from the file and everything below it, turning each into a
     * CompileException; if the markers cannot be read the failure is logged at debug level and an
     * empty list is returned.
     */
    public List<ISourceProblem> getSourceProblems(final IFile file) {
        List<ISourceProblem> errors = new ArrayList<ISourceProblem>();
        IMarker[] markers;
        try {
            // A missing line number reads as 0, and a missing character start reads as -1.
            markers = file.findMarkers(MIA_RESOLUTION_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
            for (IMarker marker : markers) {
                CompileException ex = new CompileException(marker.getAttribute(IMarker.MESSAGE, ""));
                ex.setLineNumber(marker.getAttribute(IMarker.LINE_NUMBER, 0));
                ex.setOffset(marker.getAttribute(IMarker.CHAR_START, -1));
                errors.add(ex);
            }
        } catch (CoreException ex) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), ex.getMessage());
        }

        // Callers get a read-only view; the list is built fresh on each call.
        return Collections.unmodifiableList(errors);
    }

    /**
     * True only when the highest Java model problem severity on the file or below it is an error;
     * warnings, no markers, a missing file or a failed query give false.
     */
    public boolean hasCompilationError(final IFile file) {
        boolean hasCompilationError = false;
        if (file.exists()) {
            try {
                int severity = file.findMaxProblemSeverity(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER,
                        true, IResource.DEPTH_INFINITE);
                if (severity == IMarker.SEVERITY_ERROR) {
                    hasCompilationError = true;
                }
            } catch (CoreException ex) {
                MiaStudioLogger.logError(ex, MiaKernelPlugin.getDefault());
            }
        }
        return hasCompilationError;
    }

    /**
     * Example: with a package path p and the class name G__run_2_123, a folder container gives
     * p/G__run_2_123.java and a project container puts GENERATED_SRC_PATH in front.
     */
    private IPath computeActionPath(final Action action, final String symbolicName,
            final String actionGroup, final IContainer container) {
        String javaPackagePath;
        if (symbolicName == null || symbolicName.matches("\\s*")) {
            javaPackagePath = "";
        } else {
            javaPackagePath = StringUtils.getJavaPackagePath(symbolicName, true,
                    isUseShortPackageName(), MAX_PACKAGE_PATH_LENGTH);
        }
        // The parameter count is part of the class name, so actions with the same name but
        // different arity get different files.
        int parameterCount = action.getDeclaredParameters().size();
        String actionClassName = getActionJavaClassSimpleName(action.getName(), parameterCount,
                actionGroup);

        IPath generatedActionPath = new Path(javaPackagePath).append(actionClassName)
                .addFileExtension("java");

        IPath path = generatedActionPath;
        if (container instanceof IProject) {
            path = new Path(GENERATED_SRC_PATH).append(path);
        }
        return path;
    }

    /**
     * Only the container is validated; the returned handle may name a file that has not been
     * generated yet.
     */
    public IFile computeActionFile(final Action action, final String symbolicName,
            final String actionGroup, final IContainer container) throws CompileException {
        if (container == null || !container.isAccessible()) {
            throw new CompileException(MessageFormat.format(
                    "Invalid action container for {0}::{1}::{2}", symbolicName, actionGroup,
                    action.getName()));
        }
        return container.getFile(computeActionPath(action, symbolicName, actionGroup, container));

    }

    @Override
    public String generateBoundActionCode(final Action action, final IContainer container)
            throws CompileException {
        String generatedContent = null;
        // Reads the fully qualified name already stored on the action, e.g. a.b.C becomes path
        // a/b/C.java, package a.b and simple name C; a name without dots gives an empty package.
        IPath boundActionJavaClassPath = new Path(action.getJavaClassName().replace('.', '/'));
        IPath generatedActionPath = boundActionJavaClassPath.addFileExtension("java");
        final String boundActionPackageName = generatedActionPath
                .removeLastSegments(1).toString().replace('/', '.');
        final String boundActionSimpleClassName = generatedActionPath
                .removeFileExtension().lastSegment();
        try {
            // The source is kept in memory; nothing is written to the workspace here.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            GenerationJob job = new GenerationJob(baos, action, boundActionPackageName,
                    boundActionSimpleClassName, container.getDefaultCharset());
            job.setSystem(true);
            // schedule followed by join makes the call synchronous: the result and the buffer are
            // read only after the job has finished.
            job.schedule();
            job.join();
            // Only the job status is checked; compile errors the job collected, such as a missing
            // return, do not stop the source from being returned.
            if (!job.getResult().isOK()) {
                throw new CoreException(job.getResult());
            }
            // Decoded with the charset the job wrote it in.
            generatedContent = baos.toString(Charset.forName(container.getDefaultCharset()));
        } catch (InterruptedException ex) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), ex.getMessage());
            // The interrupt flag is restored so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new CompileException(ex);
        } catch (CoreException ex) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), ex.getMessage());
            throw new CompileException(ex);
        }
        // An interrupted wait, an unreadable charset or a failed generation throws instead.
        return generatedContent;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.kernel.compiler.IActionCompiler#compileAction(com.mia.studio.kernel.compiler.Action, java.lang.String, java.lang.String, org.eclipse.core.resources.IContainer)
     */
    @Override
    public IFile compileAction(final Action action, final String symbolicName,
            final String actionGroup, final IContainer container) throws CompileException {
        // Returns the handle of the generated file; compile errors found during generation are
        // attached to it as markers rather than thrown while the file exists.
        IFile actionFile = null;
        if (container == null || !container.isAccessible()) {
            throw new CompileException(INVALID_ACTION_CONTAINER);
        }

        try {
            String javaPackagePath;
            // The package path and class name are computed again here because the generated source
            // needs them for its package and class declarations, not only for the file path.
            if (symbolicName == null || symbolicName.matches("\\s*")) {
                javaPackagePath = "";
            } else {
                javaPackagePath = StringUtils.getJavaPackagePath(symbolicName, true,
                        isUseShortPackageName(), MAX_PACKAGE_PATH_LENGTH);
            }
            int parameterCount = action.getDeclaredParameters().size();
            String actionClassName = getActionJavaClassSimpleName(action.getName(), parameterCount,
                    actionGroup);

            IPath generatedActionPath = computeActionPath(action, symbolicName, actionGroup,
                    container);

            // The last segment is the file name, so the loop stops one short and folder ends as
            // its parent. Example: for s/a/b/X.java the loop creates s and a, and b is created
            // after the loop.
            String[] segments = generatedActionPath.segments();
            IFolder folder = container.getFolder(new Path(segments[0]));
            for (int i = 1; i < segments.length - 1; i++) {
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
                folder = folder.getFolder(segments[i]);
            }
            if (!folder.exists()) {
                folder.create(true, true, null);
            }

            // The dotted package name goes into package-info.java, which is created only if
            // missing.
            ensurePackageInfo(folder, javaPackagePath.replace('/', '.'));

            try {
                actionFile = folder.getFile(generatedActionPath.lastSegment());
                // An existing file is made writable so it can be overwritten. Java problem
                // markers, subtypes included, and this compiler's own model markers are removed
                // from the file itself (depth zero), so stale problems do not mix with those from
                // this run.
                if (actionFile.exists()) {
                    setReadOnlyAttribute(actionFile, false);
                    actionFile.deleteMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true,
                            IResource.DEPTH_ZERO);
                    actionFile.deleteMarkers(MIA_MODEL_PROBLEM_MARKER,
                            false, IResource.DEPTH_ZERO);

                }
                // The stream writes straight to the file's location on disk, and the job closes it
                // when generation ends.
                FileOutputStream fos = new FileOutputStream(actionFile.getLocation().toFile());
                // The file's own charset is used so the written bytes match how the workspace
                // decodes the file.
                final GenerationJob job = new GenerationJob(fos, action,
                        javaPackagePath.replace('/', '.'), actionClassName, actionFile.getCharset());
                job.setSystem(true);
                job.schedule();
                job.join();
                // A failed generation (a write error, an unsupported charset) is thrown below.
                if (!job.getResult().isOK()) {
                    throw new CoreException(job.getResult());
                }
                // Read after join, so the list is complete; it is empty when the job stored no
                // list.
                final List<CompileException> errors = job.getCompileErrors();
                if (actionFile.exists()) {
                    for (CompileException compileException : errors) {
                        createProblemMarker(actionFile, compileException);
                    }
                } else {
                    // Without a file to mark, only the first collected error is reported, as an
                    // exception.
                    if (!errors.isEmpty()) {
                        throw errors.get(0);
                    }
                }
            } catch (InterruptedException ex) {
                DebugUtils.debug(MiaKernelPlugin.getDefault(), ex.getMessage());
                Thread.currentThread().interrupt();
                throw new CompileException(ex);
            }
        } catch (CoreException ex) {
            throw new CompileException(ex);
        } catch (IOException ex) {
            throw new CompileException(ex);
        }

        return actionFile;
    }

    /**
     * Runs source generation as a platform job. It always closes the stream, turns any exception
     * into an ERROR status, and keeps the returned compile errors for the caller to read after
     * join.
     */
    private static class GenerationJob extends Job {
        private final OutputStream stream;
        private final Action action;
        private final String packageName;
        private final String simpleClassName;
        private final String encoding;
        /**
         * Stays null when generation throws, which getCompileErrors turns into an empty list.
         */
        private List<CompileException> errors;

        public GenerationJob(final OutputStream stream, final Action action,
                final String packageName, final String simpleClassName, final String encoding) {
            super(GenerationJob.class.getSimpleName());
            this.stream = stream;
            this.action = action;
            this.packageName = packageName;
            this.simpleClassName = simpleClassName;
            this.encoding = encoding;

        }

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            IStatus status = Status.OK_STATUS;
            try {
                try {
                    // A missing return is never accepted here, and the body is emitted line by
                    // line only when the action's runtime class has the simple name ActionText.
                    errors = DefaultActionCompiler.generateCompiledActionBody(this.stream,
                            this.action, this.packageName, this.simpleClassName, false, "ActionText"
                            .equals(this.action.getClass().getSimpleName()),
                            this.encoding);
                } finally {
                    // Closing in finally releases the file handle even when generation fails; for
                    // the in-memory buffer closing has no effect.
                    this.stream.close();
                }

            } catch (Exception ex) {
                status = new Status(IStatus.ERROR, MiaKernelPlugin.PLUGIN_ID,
                        ex.getMessage(), ex);
            }
            return status;
        }

        /**
         * Meant to be called after the job has finished; it returns a read-only view or an empty
         * list.
         */
        public List<CompileException> getCompileErrors() {
            List<CompileException> result;
            if (errors == null) {
                result = Collections.emptyList();
            } else {
                result = Collections.unmodifiableList(errors);
            }
            return result;

        }
    }

    /**
     * The second argument receives the dotted package name, e.g. a.b gives a file containing
     * package a.b; and an existing package-info.java is left untouched.
     */
    private static void ensurePackageInfo(final IFolder container, final String symbolicName)
            throws CompileException {
        IFile packageInfoFile = container.getFile("package-info.java");
        if (!packageInfoFile.exists()) {
            StringBuilder builder = new StringBuilder();
            builder.append("package ").append(symbolicName).append(';');
            try {
                packageInfoFile.create(new ByteArrayInputStream(builder.toString().getBytes()),
                        true, null);
            } catch (CoreException ex) {
                // Only the message of the failure is carried into the CompileException.
                throw new CompileException(ex.getMessage());
            }
        }
    }

    /**
     * Stores on the action the fully qualified class name built by the same rules as
     * compileAction, with bundleName taking the place of the action group.
     */
    @Override
    public void createCompiledAction(final Action action, final String symbolicName,
            final String bundleName, final String source, final boolean interpreted)
            throws CompileException {
        String className = computeActionClassName(action, symbolicName, bundleName);
        action.setJavaClassName(className);
    }

    private String computeActionClassName(final Action action, final String symbolicName,
            final String bundleName) {
        StringBuilder builder = new StringBuilder();
        // Here only null or empty skips the package prefix; a whitespace-only name is still passed
        // to getJavaPackagePath.
        if (symbolicName != null && symbolicName.length() > 0) {
            builder.append(StringUtils.getJavaPackagePath(symbolicName, true,
                    isUseShortPackageName(), MAX_PACKAGE_PATH_LENGTH)
                    .replace('/', '.'));
            builder.append('.');
        }
        int parameterCount = action.getDeclaredParameters().size();
        String actionClassName = getActionJavaClassSimpleName(action.getName(), parameterCount,
                bundleName);
        builder.append(actionClassName);
        return builder.toString();
    }

    /**
     * Maps a name to identifier characters. Identifier characters are copied, and '$' becomes '_'.
     * A colon becomes "__" when appendColon is set and '_' otherwise, and a run of other
     * characters collapses to a single '_'. Example: "g::a b" with appendColon gives "g____a_b";
     * "a - b" gives "a_b".
     */
    private static void appendSanitizedName(final String name, final StringBuilder builder,
            final boolean appendColon) {
        // A null or empty name appends nothing.
        if (!Strings.isEmpty(name)) {
            boolean appendedDollar = false;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                switch (c) {
                case ':':
                    if (appendColon) {
                        if (appendedDollar) {
                            appendedDollar = false;
                        }
                        builder.append("__");
                        break;
                    }
                    // a colon that is not kept is written like a dollar
                case '$':
                    // Resetting the flag after '$' or a colon means a following invalid character
                    // adds its own '_', e.g. "a$ b" gives "a__b".
                    if (appendedDollar) {
                        appendedDollar = false;
                    }
                    builder.append('_');
                    break;
                default:
                    if (Character.isJavaIdentifierPart(c)) {
                        appendedDollar = false;
                        builder.append(c);
                    } else if (!appendedDollar) {
                        appendedDollar = true;
                        builder.append('_');
                    }
                }
            }
        }
    }

    /**
     * Builds group__name, then _count when there are parameters, then _ and a hash. Example: group
     * g, name run and 2 parameters give g__run_2_ followed by the hash of "g::run_2". A null group
     * adds nothing to the name but enters the hash as the text null.
     */
    public static String getActionJavaClassSimpleName(final String actionName,
            final int parameterCount, final String actionGroup) {

        final StringBuilder builder = new StringBuilder();
        appendSanitizedName(actionGroup, builder, true);
        builder.append('_');
        builder.append('_');
        StringBuilder anonymousPart = new StringBuilder();
        appendSanitizedName(actionName, anonymousPart, false);
        builder.append(anonymousPart);
        // With no parameters the count part is left out, e.g. g__run_ followed by the hash.
        if (parameterCount > 0) {
            builder.append('_');
            builder.append(parameterCount);
        }
        // The hash covers the names as given and the parameter count. It keeps names distinct
        // when sanitizing maps different names to the same text, for example "a.b" and "a-b" both
        // becoming "a_b".
        int hashCode = (actionGroup + "::" + actionName + "_" + parameterCount).hashCode();
        builder.append('_');
        // A negative hash is written as 'N' followed by its magnitude, keeping the minus sign out
        // of the identifier.
        if (hashCode < 0) {
            builder.append('N');
            builder.append(-hashCode);
        } else {
            builder.append(hashCode);
        }

        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.kernel.compiler.IActionCompiler#getActionLoader(java.lang.String)
     */
    @Override
    public IActionLoader getActionLoader(final String bundleName) throws CompileException {
        // A workspace project with the symbolic name is preferred to an installed bundle; when
        // neither exists a CompileException is thrown, so a non-null loader is always returned.
        IActionLoader loader = null;
        IProject actionProject = null;
        try {
            actionProject = IProjectUtils.findProjectBySymbolicName(bundleName);
        } catch (CoreException ex) {
            throw new CompileException(ex);
        }

        if (actionProject != null) {
            loader = new JavaProjectActionLoader(actionProject);
        } else {
            Bundle bundle = Platform.getBundle(bundleName);
            if (bundle != null) {
                loader = new BundleActionLoader(bundle);
            }
        }

        if (loader == null) {
            throw new CompileException(MessageFormat.format(
                    "Unable to create an action loader for {0}.", bundleName));
        }


        return loader;
    }

    /**
     * Converts a package path to its dotted form with the same short-name setting and length limit
     * as the generated sources.
     */
    @Override
    public String getJavaPackageName(String packageName, boolean absolute) {
        return StringUtils.getJavaPackagePath(packageName, absolute, isUseShortPackageName(),
                MAX_PACKAGE_PATH_LENGTH).replace('/', '.');
    }

    /**
     * Passed to every getJavaPackagePath call in this class as the length limit for package paths.
     */
    public static final int MAX_PACKAGE_PATH_LENGTH = 150;

    /**
     * generate the java source of the Called Action.
     * @param out the output stream
     * @param actionCompilationInfo the compilation info of the action
     * @param packageName the action package name
     * @param className the Java class name of this Action
     * @param acceptMissingReturnStatement whether a missing return statement is accepted
     * @param lineByLine generate one line of code by line in the action. Should stay
     *            <code>false</code> unless you know what you are doing
     */
    public static List<CompileException> generateCompiledActionBody(final OutputStream out,
            final IActionCompilationInfo actionCompilationInfo, final String packageName,
            final String className, final boolean acceptMissingReturnStatement,
            final boolean lineByLine) {
        // Uses the workspace encoding; an IOException is returned as a single-element list instead
        // of being thrown.
        try {
            return generateCompiledActionBody(out, actionCompilationInfo, packageName, className,
                    acceptMissingReturnStatement, lineByLine, ResourcesPlugin.getEncoding());
        } catch (IOException ex) {
            return Collections.<CompileException> singletonList(new CompileException(ex));
        }
    }

    /**
     * generate the java source of the Called Action.
     * @param out the output stream
     * @param actionCompilationInfo the compilation info of the action
     * @param packageName the action package name
     * @param className the Java class name of this Action
     * @param acceptMissingReturnStatement whether a missing return statement is accepted
     * @param lineByLine generate one line of code by line in the action. Should stay
     *            <code>false</code> unless you know what you are doing
     * @param charset the charset of the generated source
     */
    public static List<CompileException> generateCompiledActionBody(final OutputStream out,
            final IActionCompilationInfo actionCompilationInfo, final String packageName,
            final String className, final boolean acceptMissingReturnStatement,
            final boolean lineByLine, final String charset) throws IOException {
        // Writes the package, imports, @SuppressWarnings and class header. Then come the
        // constructor and checkArgument templates, evaluate delegating to runAction, and runAction
        // checking the arity and converting each argument. Last is the user-code method holding
        // the body. Problems are collected into the returned list rather than thrown.
        final List<CompileException> errors = new LinkedList<CompileException>();
        CompileException singleError = null;
        String body;
        try {
            body = actionCompilationInfo.getCompilableBody();
        } catch (CompileException ex) {
            // A failing body is replaced by a comment line so generation still completes. For a
            // non-Void return type this placeholder also triggers the missing-return error below,
            // giving two errors.
            body = "// An fatal error occurred during the compilation";
            errors.add(ex);
        }

        // Counts line breaks and bytes written, which later give the position of a missing-return
        // error.
        CountingPrintStream ps = new CountingPrintStream(out, true, charset);

        ps.println(MessageFormat.format("package {0};", packageName));
        ps.println();
        final List<String> imports = actionCompilationInfo.getImportSet().getImports();
        for (final String importName : imports) {
            ps.println(MessageFormat.format("import {0};", importName));
        }
        ps.println();
        // Lets SUPPRESS_WARNINGS be emptied without leaving an empty annotation in the output.
        if (SUPPRESS_WARNINGS.length > 0) {
            ps.print("@SuppressWarnings({");
            for (String warning : SUPPRESS_WARNINGS) {
                ps.printf("\"%s\",", warning);
            }
            ps.println("})");
        }
        ps.printf("public class %s //NOPMD\n", className);
        // The base class is optional; without one only the CompiledAction interface is declared.
        final Class<?> superclass = actionCompilationInfo.getImplementationBaseClass();
        if (superclass != null) {
            ps.printf("\textends %s // NOPMD \n", superclass.getName());
        }
        ps.printf("\timplements %s { // NOPMD", CompiledAction.class.getName());
        ps.println();

        // A template that cannot be loaded is recorded as an error, and generation continues
        // without that member.
        try {
            writeConstructorTemplate(ps, className);
        } catch (IOException e) {
            errors.add(new CompileException(e.getMessage()));
        }
        try {
            writeCheckArgumentTemplate(ps, actionCompilationInfo.getName());
        } catch (IOException e) {
            errors.add(new CompileException(e.getMessage()));
        }
        ps.println();
        // evaluate only forwards the argument array to runAction.
        ps.printf(
                "\tpublic java.lang.Object // NOPMD\n\tevaluate(java.lang.Object[] %s) { // NOPMD ",
                PARAMETERS_VARIABLE);
        ps.println();
        ps.printf("\t\treturn " + RUN_ACTION_METHOD + "(%s);",
                PARAMETERS_VARIABLE);
        ps.println();
        ps.println("\t}");
        ps.println();
        ps.printf("\tpublic java.lang.Object // NOPMD\n\t%s(java.lang.Object[] %s) {  // NOPMD",
                RUN_ACTION_METHOD, PARAMETERS_VARIABLE);
        ps.println();
        // The declared parameter count becomes a literal, e.g. if (_action_parameters.length != 2)
        // for two parameters.
        ps.println(MessageFormat.format("\t\tif ({0}.length != {1})  // NOPMD",
                PARAMETERS_VARIABLE, actionCompilationInfo.getParameters()
                        .size()));
        // In MessageFormat each doubled quote stands for one quote, so the generated message puts
        // two quote characters on each side of the action name.
        ps.println(MessageFormat.format(
                "\t\t\tthrow new IllegalArgumentException(\"Wrong number of parameters in call to ''''{0}''''\");  //$NON-NLS-1$",
                actionCompilationInfo.getName()));

        // Collects "type name" declarations, reused later as the parameter list of the user-code
        // method.
        final List<String> typedParameters = new LinkedList<String>();

        int i = 0;
        ps.println();
        for (final ActionParameter parameter : actionCompilationInfo.getParameters()) {
            String typedName = MessageFormat.format("{0}{1} {2}",
                    (parameter.isSystem() ? "final " : ""), parameter
                    .getType(), parameter.getName());
            String statement = MessageFormat.format(
                    "{0}  = // NOPMD\n\t\t\t {1}({2}.class, {3}[{4}]);  // NOPMD", typedName,
                    CHECK_ARG_METHOD, stripGenericArguments(parameter
                    .getType()), PARAMETERS_VARIABLE, i);
            ps.print("\t\t");
            ps.println(statement);

            typedParameters.add(typedName);
            i++;
        }
        i = 0;
        ps.println();
        // Passes the converted locals to the user-code method in declaration order.
        ps.printf("\t\treturn %s(", USER_CODE_METHOD);
        for (final ActionParameter parameter : actionCompilationInfo.getParameters()) {
            if (i > 0) {
                ps.print(", ");
            }
            ps.print(parameter.getName());

            i++;
        }
        ps.println(");");
        ps.print("\t}");
        ps.println();
        ps.println();
        // The user-code method returns the action's declared return type, while runAction returns
        // Object.
        ps.printf("\tpublic %s %s(", actionCompilationInfo.getReturnType(),
                USER_CODE_METHOD);
        int i2 = 0;
        for (final String parameter : typedParameters) {
            if (i2 > 0) {
                ps.print(", ");
            }
            ps.print(parameter);

            i2++;
        }
        ps.println(") // NOPMD");
        ps.println("{");
        ps.println();
        if (lineByLine) {
            try {
                final BufferedReader reader = new BufferedReader(new StringReader(body));
                String line = reader.readLine();
                while (line != null) {
                    if (!StringUtils.isEmpty(line)) {
                        ps.print(line);
                        ps.println(" // NOPMD");
                    }
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException ex) {
                MiaStudioLogger.logWarning(ex, MiaKernelPlugin.getDefault());
            }
        } else {
            ps.println(body);
        }

        // return or throw anywhere in the body counts, but not inside comments or string literals,
        // since the tokenizer skips comments and reads quoted text as quote tokens.
        if (!containsToken(body, "return") && !containsToken(body, "throw")) {
            // For Void, given by full or simple name, a return null is appended in place of an
            // error.
            if (Void.class.getName().equals(actionCompilationInfo.getReturnType())
                    || Void.class.getSimpleName()
                    .equals(actionCompilationInfo.getReturnType())) {
                ps.print("\t\treturn null;");
                ps.println();
            } else if (!acceptMissingReturnStatement) {
                singleError = new CompileException(MessageFormat.format(
                        "No return statement found : {0}.{1}", packageName, className));
                // The error points at the end of the body as written so far: the line breaks
                // counted and the bytes written.
                singleError.setLineNumber(ps.getCarriageReturns());
                singleError.setOffset(ps.getBytesWritten());

                errors.add(singleError);
            }

        }
        ps.println();
        ps.println("}");
        ps.print("}");
        ps.println();
        return errors;
    }

    /**
     * Drops a trailing generic part for the class literal: Map<String, List<X>> gives Map, while
     * String[] or List<X>[] stay unchanged because the text must end with '>'. Null gives null.
     */
    private static String stripGenericArguments(final String type) {
        String result = null;
        if (type != null) {
            result = type.replaceAll("^([^<]+)<.*>$", "$1");
        }
        return result;
    }

    /**
     * Loaded on first use and then shared by every generation in the process.
     */
    private static String checkArgumentTemplate;
    private static String constructorTemplate;

    /**
     * Writes the checkArgument template with each ##ACTION_NAME## replaced by the action name.
     */
    private static void writeCheckArgumentTemplate(final CountingPrintStream ps,
            final String actionName) throws IOException {
        if (checkArgumentTemplate == null) {
            checkArgumentTemplate = loadTemplate("checkArgument");
        }
        ps.println(checkArgumentTemplate.replace("##ACTION_NAME##",
                actionName));
    }

    /**
     * Writes the constructor template with each ##CLASS_NAME## replaced by the simple class name.
     */
    private static void writeConstructorTemplate(final CountingPrintStream ps,
            final String simpleClassName) throws IOException {
        if (constructorTemplate == null) {
            constructorTemplate = loadTemplate("constructor");
        }
        ps.println(constructorTemplate.replace("##CLASS_NAME##",
                simpleClassName));
    }

    /**
     * Reads resources/templates/<name>.template through this class's class loader and decodes it
     * as UTF-8.
     */
    private static String loadTemplate(final String templateName) throws IOException {
        final String templateLocation = TEMPLATES_PATH + '/' + templateName + ".template";
        final InputStream in = DefaultActionCompiler.class.getClassLoader().getResourceAsStream(templateLocation);
        String content;
        try {
            content = IFileUtils.getContents(in, "UTF-8");
        } finally {
            in.close();
        }
        return content;
    }

    /**
     * Word tokens follow the tokenizer's default word characters, so "return;" matches "return"
     * but "returnValue" does not. A read failure gives false.
     */
    private static boolean containsToken(final String source, final String token) {
        try {
            final StreamTokenizer stok = new StreamTokenizer(new StringReader(source));
            stok.slashStarComments(true);
            stok.slashSlashComments(true);
            int tok = stok.nextToken();
            while (tok != StreamTokenizer.TT_EOF) {
                if (tok == StreamTokenizer.TT_WORD && stok.sval.equals(token)) {
                    return true;
                }
                tok = stok.nextToken();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public EvaluationStackTrace createStackTrace(Throwable cause) {
        return new EvaluationStackTraceImpl(cause);
    }

    /**
     * Builds an import set with no parent sets, holding only the given names.
     */
    @Override
    public ImportSet newImport(Collection<String> imports) {
        return new DefaultImportSet((ImportSet[]) null, imports);
    }

    /**
     * A resource with no attributes gets a fresh set. Attributes are written only when the
     * read-only flag actually changes.
     */
    static void setReadOnlyAttribute(final IResource resource, final boolean readOnly)
            throws CoreException {
        ResourceAttributes attributes = resource.getResourceAttributes();
        if (attributes == null) {
            attributes = new ResourceAttributes();
            resource.setResourceAttributes(attributes);
        }
        if (readOnly != attributes.isReadOnly()) {
            attributes.setReadOnly(readOnly);
            resource.setResourceAttributes(attributes);
        }
    }

    /**
     * Name of the Object[] parameter in the generated evaluate and runAction methods.
     */
    public static final String PARAMETERS_VARIABLE = "_action_parameters";
    public static final String RUN_ACTION_METHOD = "runAction";
    /**
     * Compiled lazily under the class lock in findUserCodeRegion and shared by all instances.
     */
    private static Pattern USER_CODE_PATTERN;
    /**
     * Off by default; it changes every package path, so it should be set before any path or class
     * name is computed.
     */
    private boolean useShortPackageName = false;
    private static final String CHECK_ARG_METHOD = "__check_arg__";
    private static final String TEMPLATES_PATH = "resources/templates";

    /**
     * Collects folders under the generated source folder whose first member is a file and whose
     * project-relative path is not the package path of an artefact of this bundle. Artefacts whose
     * workspace file is in filtered count as gone, so their folders are reported too.
     */
    public List<IFolder> getObsoleteActionFolders(final IProject project,
            final List<IResource> filtered) throws CoreException {

        final List<IFolder> results = new ArrayList<IFolder>();
        IFolder generatedSourceFolder = IProjectUtils.getGeneratedSourcesFolder(project);
        String symbolicName = IProjectUtils.getBundleSymbolicName(project);
        if (generatedSourceFolder.exists()) {
            String bundleName = PluginRegistry.findModel(project).getBundleDescription()
                    .getSymbolicName();

            final List<IPath> expectedFolders = new ArrayList<IPath>();
            // try to find the artifacts
            List<MSArtefact> artefacts = IArtefactUtils.INSTANCE.getWorkspaceArtefacts(symbolicName);
            for (MSArtefact artefact : artefacts) {
                final IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
                if (artefact.getBundleSymbolicName().equals(bundleName)
                        && (file == null || !filtered.contains(file))) {
                    // computePackagePath with the project includes GENERATED_SRC_PATH, so the
                    // expected paths are project-relative like folder.getProjectRelativePath().
                    expectedFolders.add(computePackagePath(project, artefact.getName()));
                }
            }

            generatedSourceFolder.accept(new IResourceVisitor() {
                public boolean visit(final IResource pathResource) throws CoreException {
                    if (pathResource instanceof IFolder) {
                        IFolder folder = (IFolder) pathResource;
                        IResource[] resources = folder.members();
                        // Folders with no members, or whose first member is a folder, are not
                        // judged themselves and are only descended into.
                        if (resources.length > 0 && resources[0] instanceof IFile) {
                            if (!expectedFolders.contains(folder.getProjectRelativePath())) {
                                results.add(folder);
                                // Returning false stops the visit below a folder already reported.
                                return false;
                            }
                        }

                    }
                    return true;
                }
            });
        }

        return results;
    }

    /**
     * A problem of kind 1 becomes a warning and any other kind an error; the timestamp is stored
     * as a string attribute.
     */
    private static void writeMarker(final String markerType, final IResource container,
            final ISourceProblem sourceProblem, final long creationTimestamp) throws CoreException {
        IMarker marker = container.createMarker(markerType);
        if (sourceProblem.getKind() == 1) {
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
        } else {
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        }

        marker.setAttribute(IMarker.MESSAGE, sourceProblem.getMessage());
        marker.setAttribute(IMarker.LINE_NUMBER, sourceProblem.getLineNumber());
        marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
        marker.setAttribute(RESOLUTION_ERROR_OCCURRENCE_TIME, String.valueOf(creationTimestamp));
    }

    public void createProblemMarker(final IResource actionContainer,
            final ISourceProblem sourceProblem) throws CoreException {
        // Model problem markers carry Long.MIN_VALUE as their occurrence time.
        writeMarker(MIA_MODEL_PROBLEM_MARKER, actionContainer, sourceProblem, Long.MIN_VALUE);
    }

    public void createResolutionProblemMarker(final IResource actionContainer,
            final ISourceProblem sourceProblem, final long creationTimestamp)
            throws CoreException {
        writeMarker(MIA_RESOLUTION_PROBLEM_MARKER, actionContainer, sourceProblem,
                creationTimestamp);

    }

    /**
     * Returns the first error-severity Java problem marker on the file or below it, with its
     * message and line number; the offset is not set. The result is null for a null container, an
     * inaccessible file, no error marker or unreadable markers.
     */
    @Override
    public ISourceProblem getCompilationError(final Action action, final String symbolicName,
            final String actionGroup, final IContainer container) {
        IFile file;
        CompileException error = null;
        IMarker[] markers;
        if (container != null) {
            file = container.getFile(computeActionPath(action, symbolicName, actionGroup, container));

            if (file.isAccessible()) {
                try {
                    markers = file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true,
                            IResource.DEPTH_INFINITE);

                    for (IMarker marker : markers) {
                        int severity = marker.getAttribute(IMarker.SEVERITY, 0);

                        if (severity == IMarker.SEVERITY_ERROR) {
                            error = new CompileException(marker.getAttribute(IMarker.MESSAGE,
                                    JAVA_COMPILATION_ERROR_MESSAGE));
                            error.setLineNumber(marker.getAttribute(IMarker.LINE_NUMBER, 0));
                            break;
                        }
                    }
                } catch (CoreException ex) {
                    MiaStudioLogger.logError(ex, MiaKernelPlugin.getDefault());
                }
            }
        }

        return error;
    }

    @Override
    public IActionLoader createActionLoader(final ClassLoader parentClassLoader,
            final boolean hotLoading, final IClassLoaderAdapter clLoaderAdapter) {
        // Builds a loader over the given parent class loader; hotLoading and the adapter are
        // handed over unchanged.
        return new ClassLoaderActionLoader(parentClassLoader, hotLoading, clLoaderAdapter);

    }

    public boolean isUseShortPackageName() {
        return useShortPackageName;
    }

    public void setUseShortPackageName(boolean useShortPackageName) {
        this.useShortPackageName = useShortPackageName;
    }

    @Override
    public int computeRelativeErrorLineNumber(Action action, String symbolicName,
            String actionGroup, IContainer container, int lineNumber) throws CoreException {
        try {
            int result = -1;
            IFile file = computeActionFile(action, symbolicName, actionGroup, container);
            if (file != null && file.isAccessible()) {
                int[] offsets = { -1, -1 };
                String fileContent = IFileUtils.getFileContents(file);
                findUserCodeRegion(fileContent, offsets);
                if (offsets[0] > -1) {
                    result = lineNumber - Strings.countMatches(fileContent.substring(0, offsets[0]), '\n');
                }
            }
            return result;
        } catch (CompileException ex) {
            // An invalid container surfaces here as a CoreException carrying the CompileException
            // as cause.
            throw new CoreException(new Status(IStatus.ERROR, MiaKernelPlugin.PLUGIN_ID,
                    ex.getMessage(), ex));
        }
    }

    /**
     * On a match, offsets[0] gets the start of the body inside the user-code method and offsets[1]
     * that span's length minus 2. Without a match the array is left untouched, so callers pre-fill
     * it with -1.
     */
    public static void findUserCodeRegion(String fileContent, int[] offsets) {
        // The class lock makes the lazy compilation of the shared pattern happen once even with
        // concurrent callers.
        synchronized (DefaultActionCompiler.class) {
            if (USER_CODE_PATTERN == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("(public|protected|public)");
                sb.append("\\s+");
                sb.append("\\p{javaJavaIdentifierPart}[\\.\\p{javaJavaIdentifierPart}]*");
                sb.append("(<(\\p{javaJavaIdentifierPart}[\\.\\p{javaJavaIdentifierPart}]*)?>)?");
                sb.append("(\\[\\])*");
                sb.append("\\s+");
                sb.append(USER_CODE_METHOD);
                // The parameter list may be empty, but holds no parenthesis.
                sb.append("\\s*\\([^\\(\\)]*\\)\\s*(//\\s*NOPMD)?\\s*\\{");
                // With DOTALL and the end anchor, the greedy group runs up to the last two closing
                // braces of the file: the method's and the class's.
                sb.append("\\s*(.+)\\s*\\}\\s*\\}\\s*$");
                USER_CODE_PATTERN = Pattern.compile(sb.toString(), Pattern.DOTALL);
            }
        }
        Matcher matcher = USER_CODE_PATTERN.matcher(fileContent);
        if (matcher.find()) {
            // The last group is the body, since groupCount counts every group of the pattern.
            int groupCount = matcher.groupCount();
            int offset = matcher.start(groupCount);
            int length = matcher.end(groupCount) - offset - 2;
            offsets[0] = offset;
            offsets[1] = length;
        }
    }

}
