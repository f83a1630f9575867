package com.mia.studio.kernel.compiler.internal;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.kernel.MiaKernelPlugin;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompiledAction;
import com.mia.studio.kernel.compiler.IActionLoader;
import com.mia.studio.kernel.compiler.IClassLoaderAdapter;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * A loader using a provided classLoader to load action class.
 */
public class ClassLoaderActionLoader implements IActionLoader {

    /** {@link CompiledAction Compiled action} table. **/
    private final Map<String, CompiledAction> compiledActions;

    /** {@link Class Loaded class} table. **/
    private final Map<String, Class<?>> loadedClasses;

    /** ClassLoader used by loader. **/
    private ClassLoader classLoader;

    /** Whether this loader is hot loading. */
    private final boolean hotLoading;

    /** Adapter used when the action classLoader cannot refer to Mia classes. */
    private final IClassLoaderAdapter classLoaderAdapter;

    /** Time (in ms) used by this loader to load all classes. */
    private long loadingTime = 0l;

    /**
     * Instantiate a new instance.
     * 
     * @param classLoader
     *            used by this instance.
     */
    public ClassLoaderActionLoader(ClassLoader classLoader) {
        // Defaults to hot loading with no adapter, so resolveClassLoader always keeps the given
        // loader.
        this(classLoader, true, null);
    }

    /**
     * Instantiate a new instance.
     * 
     * @param classLoader
     *            used by this instance.
     */
    public ClassLoaderActionLoader(ClassLoader classLoader, boolean hotLoading, IClassLoaderAdapter classLoaderAdapter) {
        super();
        compiledActions = new HashMap<String, CompiledAction>();
        loadedClasses = new HashMap<String, Class<?>>();
        this.classLoader = classLoader;
        this.hotLoading = hotLoading;
        this.classLoaderAdapter = classLoaderAdapter;
    }

    /**
     * One CompiledAction instance is cached per Java class name and shared by every action naming
     * that class. A missing class name or any load failure surfaces as IllegalArgumentException.
     */
    public void loadAction(Action action) {
        String javaClass = action.getJavaClassName();
        if (javaClass == null) {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : Java informations are incompletes.", //$NON-NLS-1$
                    action.getName()));
        }
        // Check if compiled action is already done
        CompiledAction compiledAction = compiledActions.get(javaClass);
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
            // The Action's own class loader is passed so resolveClassLoader can tell whether it
            // sees the same CompiledAction type as this class.
            compiledAction = (CompiledAction)findActionClass(javaClass, action.getClass().getClassLoader()).newInstance();
        } catch (ClassCastException e) {
            // A class that loads but is not a CompiledAction gets a generic message. Every other
            // failure, including ClassNotFoundException, carries the cause's message.
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : an internal error occured", action.getName())); //$NON-NLS-1$
        } catch (Throwable e) {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action {0} : {1}", action.getName(), e.getMessage())); //$NON-NLS-1$
        }
        if (compiledAction != null) {
            compiledActions.put(javaClass, compiledAction);
        }
        return compiledAction;
    }

    /**
     * Find java action class using the resolved classLoader.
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
        ClassLoader loader = resolveClassLoader(actionClassLoader);
        Class<?> actionClass = loadedClasses.get(javaClass);
        if (actionClass == null) {
            // Loaded classes are cached by name, so after the first call a changed class file is
            // not reloaded until resolveClassLoader clears the cache.
            actionClass = loader.loadClass(javaClass);
            loadedClasses.put(javaClass, actionClass);
        }
        long loadTime = System.currentTimeMillis() - start;

        // The += runs while the arguments are evaluated, so loadingTime accumulates even when
        // debug output is off. The timing includes class loader resolution.
        DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] Time to load {1} : {2}/{3} ms", getClass().getSimpleName(), //$NON-NLS-1$
                javaClass, loadTime, loadingTime += loadTime);
        return actionClass;
    }

    /**
     * Check if specified script classLoader needs to be updated in order to load correctly mia
     * modules.
     * <p>
     * If so set classloader to adapted one (subclass may override {@link #setClassLoader(ClassLoader)}
     * in order to cache result)
     * </p>
     * 
     * @param actionClassLoader
     *            the script related classLoader.
     */
    private ClassLoader resolveClassLoader(ClassLoader actionClassLoader) {
        // Falls back to the configured loader when there is no adapter or the check below fails.
        ClassLoader loader = classLoader;
        // classLoader must be adapted in order to be able to load Mia dedicated classes.
        if (classLoaderAdapter != null) {
            try {
                // check if specified action classLoader can refer to Mia classes.
                Class<?> compiledActionClass = actionClassLoader.loadClass(CompiledAction.class.getName());
                // A different Class object for the same name means the action loader defines its
                // own CompiledAction. Classes and actions loaded through the previous loader are
                // dropped before switching to the adapted loader.
                if (!CompiledAction.class.isAssignableFrom(compiledActionClass)) {
                    // if not, create a new classLoader adapted to handle Mia classes
                    loadedClasses.clear();
                    compiledActions.clear();
                    setClassLoader(loader = classLoaderAdapter.adaptClassLoader(actionClassLoader));
                }
            } catch (Exception e) {
                // Failures are only logged; the loader in use stays unchanged.
                MiaStudioLogger.logError(e, MiaKernelPlugin.getDefault());
            }
        }
        return loader;
    }

    /**
     * Set the classLoader used by this loader.
     * 
     * @param loader
     */
    protected void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    public boolean isHotLoading() {
        return hotLoading;
    }

    public void dispose() {
        // nothing to do.
    }

    public void unloadAction(Action loadable) throws IllegalArgumentException {
        // Only the action's reference is cleared; the cached instance stays, so a later loadAction
        // returns the same object until the class loader is replaced.
        loadable.setCompiledAction(null);
    }

}
