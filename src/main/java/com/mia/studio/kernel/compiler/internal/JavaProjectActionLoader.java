package com.mia.studio.kernel.compiler.internal;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.kernel.MiaKernelPlugin;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompiledAction;
import com.mia.studio.kernel.compiler.IActionLoader;
import com.mia.studio.kernel.compiler.internal.classloading.ClassLoaderUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

/**
 * Action loader that use java project classpath entries in order to load {@link CompiledAction}.
 */
public class JavaProjectActionLoader implements IActionLoader, IResourceChangeListener, IResourceDeltaVisitor, IElementChangedListener {

    /** Project that's being watched. **/
    private final IJavaProject javaProject;

    /** {@link CompiledAction Compiled action} table. **/
    private final Map<String, CompiledAction> compiledActions;

    /** {@link Class Loaded class} table. **/
    private final Map<String, Class<?>> loadedClasses;

    /** ClassLoader used by loader. **/
    private ClassLoader classLoader;

    /** Time (in ms) used by this loader to load all classes. */
    private long loadingTime;

    /** Keep track of project's disposition (true if its necessary to rebuild classloader). **/
    private boolean outOfSync;

    /**
     * Instantiate a new instance.
     * 
     * @param project
     *            whose classpath entries will be used by this instance.
     * @throws IllegalArgumentException
     *             if provided project is not a valid java project.
     */
    public JavaProjectActionLoader(IJavaProject project) {
        // The element and resource listeners are registered here and removed only by dispose, so a
        // loader that is never disposed keeps receiving Java model and resource events.
        super();
        javaProject = project;
        compiledActions = new HashMap<String, CompiledAction>();
        loadedClasses = new HashMap<String, Class<?>>();
        loadingTime = 0l;
        if (javaProject == null) {
            throw new IllegalArgumentException(MessageFormat.format("{0} is not a valid java project.", project));
        }
        JavaCore.addElementChangedListener(this, ElementChangedEvent.POST_CHANGE);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    /**
     * @param project
     *            whose java project classpath entries will be used by this instance.
     */
    public JavaProjectActionLoader(IProject project) {
        // Delegates to the IJavaProject constructor, which rejects a null result.
        this(JavaCore.create(project));
    }

    public void loadAction(Action action) {
        String javaClass = action.getJavaClassName();
        if (javaClass == null) {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : Java informations are incompletes.", //$NON-NLS-1$
                    action.getName()));
        }
        // Check if compiled action is already done
        CompiledAction compiledAction = compiledActions.get(javaClass);
        // Same cache rule as the class loader variant: one shared instance per class name until
        // the project loader is rebuilt.
        if (compiledAction == null) {
            compiledAction = instantiateAction(javaClass, action);
        }
        if (compiledAction == null) {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : {1} not found", action.getName(), javaClass)); //$NON-NLS-1$
        }
        action.setCompiledAction(compiledAction);
    }

    /**
     * Load the class defining the specified compiledAction to use.
     * 
     * @param javaClass
     *            defining compiled action.
     * @param action
     *            whose context is needed for classloading.
     * @return An instance of the class defining the action or <code>null</code> if unable to
     *         instantiate an instance.
     */
    private CompiledAction instantiateAction(String javaClass, Action action) {
        CompiledAction compiledAction = null;
        try {
            Object object = findActionClass(javaClass, action.getClass().getClassLoader()).newInstance();
            // Class.cast turns a non-CompiledAction class into ClassCastException, which the catch
            // below reports with its message like any other failure.
            compiledAction = CompiledAction.class.cast(object);
        } catch (Throwable e) {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : {1}", action.getName(), e.getMessage())); //$NON-NLS-1$
        }
        if (compiledAction != null) {
            compiledActions.put(javaClass, compiledAction);
        }
        return compiledAction;
    }

    /**
     * Find java action class in a java project or in a classpath container.
     * 
     * @param javaClass
     *            class to load.
     * @param actionClassLoader
     *            a classLoader that may refer to classes related to the one to load.
     * @return Loaded class.
     * @throws ClassNotFoundException
     */
    private Class<?> findActionClass(String javaClass, ClassLoader actionClassLoader) throws CoreException, ClassNotFoundException {
        long start = System.currentTimeMillis();
        // Must run before the cache lookup, because a rebuild empties loadedClasses and
        // compiledActions.
        refreshClassLoader(actionClassLoader);
        Class<?> actionClass = loadedClasses.get(javaClass);
        if (actionClass == null) {
            actionClass = classLoader.loadClass(javaClass);
            loadedClasses.put(javaClass, actionClass);
        }
        long loadTime = System.currentTimeMillis() - start;

        DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] Time to load {1} : {2}/{3} ms", getClass().getSimpleName(), //$NON-NLS-1$
                javaClass, loadTime, loadingTime += loadTime);
        return actionClass;
    }

    /**
     * Rebuild the java project classLoader and clear caches when out of sync or not yet created.
     * 
     * @param actionClassLoader
     * @throws CoreException
     */
    private void refreshClassLoader(ClassLoader actionClassLoader) throws CoreException {
        if (outOfSync || (classLoader == null)) {
            // The new loader uses the action's class loader, so it depends on the first action
            // loaded after a rebuild. Caches and the timing total are reset so no instance from
            // the old loader survives.
            classLoader = ClassLoaderUtils.getJavaProjectClassLoader(javaProject, actionClassLoader);
            compiledActions.clear();
            loadedClasses.clear();
            loadingTime = 0l;
        }
        // Cleared even when nothing was rebuilt; a change noticed during this call is lost only if
        // it arrives between the check and this line.
        outOfSync = false;
    }

    public boolean isHotLoading() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getDelta() != null) {
            try {
                event.getDelta().accept(this);
            } catch (CoreException e) {
                DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean visit(IResourceDelta delta) throws CoreException {
        if (!outOfSync) {
            IResource resource = delta.getResource();
            // The workspace root has no project, so its delta never matches and its children are
            // still visited.
            outOfSync = (resource == javaProject.getProject()) || (resource.getProject() == javaProject.getProject());
            if (outOfSync) {
                // Within the watched project only class files or MANIFEST.MF mark it stale. The
                // project resource itself has no extension, so the visit descends into its
                // children.
                outOfSync = "class".equals(resource.getFileExtension()) || "MANIFEST.MF".equals(resource.getName());
            }
            if (outOfSync) {
                DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] the classloader of {1} is out of sync", getClass().getSimpleName(), javaProject.getProject()
                        .getName());
            }
        }
        // Returning false stops descending once the loader is known to be stale.
        return !outOfSync;
    }

    public void dispose() {
        JavaCore.removeElementChangedListener(this);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public void unloadAction(Action action) throws IllegalArgumentException {
        action.setCompiledAction(null);
    }

    /**
     * {@inheritDoc} Listener interested in java compilation unit when removed.
     */
    public void elementChanged(ElementChangedEvent event) {
        Stack<IJavaElementDelta> stack = new Stack<IJavaElementDelta>();
        stack.add(event.getDelta());
        // Walks the delta tree depth-first using an explicit stack. A delta that returns false (another
        // project) is not descended into. The walk ends as soon as the loader becomes stale, or no
        // delta is left.
        while (true) {
            IJavaElementDelta delta = stack.pop();
            if (processDelta(delta)) {
                for (IJavaElementDelta child : delta.getAffectedChildren()) {
                    stack.push(child);
                }
            }
            if (stack.isEmpty() || outOfSync) {
                break;
            }

        }
    }

    /**
     * Process java element delta.
     * 
     * @param delta
     *            delta to process.
     * @return <code>true</code> if processing should continue.
     */
    private boolean processDelta(IJavaElementDelta delta) {
        IJavaElement element = delta.getElement();
        boolean shouldContinue = true;
        if (element instanceof IJavaProject) {
            shouldContinue = processProjectDelta((IJavaProject)element, delta);
        } else if (element instanceof ICompilationUnit) {
            shouldContinue = processCompilationUnitDelta((ICompilationUnit)element, delta);
        }
        return shouldContinue;
    }

    /**
     * Process java project delta.
     * 
     * @param project
     *            related to delta.
     * @param delta
     * @return <code>true</code> if the delta concerns the watched project.
     */
    private boolean processProjectDelta(IJavaProject project, IJavaElementDelta delta) {
        // The return value only tells whether this is the watched project; the flag test below
        // runs for any project.
        boolean sameProject = project.equals(javaProject);
        if (!outOfSync) {
            // check if build path changed
            outOfSync = (delta.getFlags() & IJavaElementDelta.F_CLASSPATH_CHANGED) > 0;
        }
        return sameProject;

    }

    /**
     * Process compilation unit delta.
     * 
     * @param unit
     *            related to delta.
     * @param delta
     * @return <code>true</code> if delta should continue processing, <code>false</code> otherwise.
     */
    private boolean processCompilationUnitDelta(ICompilationUnit unit, IJavaElementDelta delta) {
        // remove action associated with given compilation unit.
        if (unit.getParent() instanceof IPackageFragment) {
            // Package "a.b" with unit "Foo.java" gives "a.b.Foo.java", trimmed to "a.b.Foo", the
            // key used in compiledActions.
            String key = unit.getParent().getElementName() + '.' + unit.getElementName();
            int keyExt = key.lastIndexOf(".java"); //$NON-NLS-1$
            if (keyExt > 0) {
                key = key.substring(0, keyExt);
            }
            // This overwrites the flag: it is true only when a cached action for this unit existed
            // and was removed.
            outOfSync = compiledActions.remove(key) != null;
        }
        // Always true, so sibling and child deltas keep being processed.
        return true;
    }
}
