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
 * Class DefaultActionLoader.
 * 
 */
public class DefaultActionLoader implements IActionLoader {

	// Attributes
	private final Map<String, CompiledAction> fActionToCodeMap;
	/**
	 * Class cache keyed by class name; it is cleared, with the instance cache, when
	 * updateClassLoader replaces the class loader.
	 */
	private final Map<String, Class<?>>			fNameToClassMap;
	private final boolean						fHotLoading;
	private ClassLoader							fClassLoader;
	/**
	 * Running total of load times in ms, only reported in debug output.
	 */
	private long								fTimeLoading		= 0;

	private final IClassLoaderAdapter			fClassLoaderAdapter;

	/**
	 * Creates an instance of {@link DefaultActionLoader}.
	 * 
	 * @param parent
	 *            A {@link ClassLoader} which will be used to create the
	 *            class-loader for this action loader.
	 */
	public DefaultActionLoader(final ClassLoader parent) {
		// Hot loading on and no adapter, so the given parent loader is used as is for every
		// lookup.
		this(parent, true, null);
	}

	/**
	 * Creates an instance of {@link DefaultActionLoader}.
	 * 
	 * @param parent
	 *            A {@link ClassLoader} which will be used to create the
	 *            class-loader for this action loader.
	 * @param hotLoading
	 *            Indicates if this action loader is able to support hot loading
	 *            of compiled classes.
	 * @param classLoaderAdapter
	 *            A {@link IClassLoaderAdapter} or <code>null</code>.
	 */
	public DefaultActionLoader(final ClassLoader parent, final boolean hotLoading,
			final IClassLoaderAdapter classLoaderAdapter) {
		this.fActionToCodeMap = new HashMap<String, CompiledAction>();
		this.fNameToClassMap = new HashMap<String, Class<?>>();

		this.fClassLoader = parent; // Set the class-loader
		this.fHotLoading = hotLoading;
		this.fClassLoaderAdapter = classLoaderAdapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadAction(final Action action) {
		String javaClassName = action.getJavaClassName();
		if (javaClassName == null) {
			throw new IllegalArgumentException(
					MessageFormat.format("Unable to load action {0} : Java informations are incompletes.", //$NON-NLS-1$
							action.getName()));
		}

		// Instances are cached per class name, so actions naming the same class share one
		// CompiledAction instance.
		CompiledAction compiledCode = this.fActionToCodeMap.get(javaClassName);
		if (compiledCode == null) {
			compiledCode = loadCode(javaClassName, action);
		}

		// loadCode either returns an instance or throws, so this is a last guard.
		if (compiledCode == null) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Unable to load action {0} : {1} not found", action.getName(), javaClassName)); //$NON-NLS-1$
		}

		action.setCompiledAction(compiledCode);
	}

	/**
	 * Loads the code contains into the specified java class name.
	 * 
	 * @param javaClassName
	 * @param action
	 * @return A {@link CompiledAction} or <code>null</code>.
	 */
	private CompiledAction loadCode(final String javaClassName, final Action action) {

		CompiledAction compiledCode = null;

		try {

			// The action's own class loader decides whether the current loader must be replaced
			// before the lookup.
			final Class<?> clazz = loadClass(javaClassName, action.getClass().getClassLoader());
			compiledCode = (CompiledAction) clazz.newInstance();

		} catch (ClassCastException ex) {
			// The loaded class is not assignable to CompiledAction as seen from this class.
			throw new IllegalArgumentException(
					MessageFormat.format("Unable to load action {0} : an internal error occured", //$NON-NLS-1$
							action.getName()));
		} catch (Throwable ex) {
			// Throwable also covers linkage errors such as NoClassDefFoundError, so every failure
			// surfaces as IllegalArgumentException.
			throw new IllegalArgumentException(MessageFormat.format(
					"Unable to load action {0} : {1}", action.getName(), ex.getMessage())); //$NON-NLS-1$
		}

		// Keep the compiled code
		if (compiledCode != null) {
			this.fActionToCodeMap.put(javaClassName, compiledCode);
		}

		return compiledCode;
	}

	/**
	 * Loads the given fully qualified class name as a {@link Class
	 * java.lang.Class} object.
	 * 
	 * @param javaClassName
	 * @param actionClassLoader
	 *            The {@link ClassLoader} of the {@link Action}.
	 * @return A {@link Class}
	 * @throws CoreException
	 * @throws ClassNotFoundException
	 */
	private Class<?> loadClass(final String javaClassName, final ClassLoader actionClassLoader)
			throws CoreException, ClassNotFoundException {

		long time = System.currentTimeMillis();

		// Must run before the cache lookup, since it may clear fNameToClassMap so that classes
		// from the old loader are not returned.
		ClassLoader finalClassLoader = updateClassLoader(actionClassLoader);

		Class<?> clazz = this.fNameToClassMap.get(javaClassName);

		if (clazz == null) {
			clazz = finalClassLoader.loadClass(javaClassName);
			this.fNameToClassMap.put(javaClassName, clazz);
		}

		time = System.currentTimeMillis() - time;
		// Logs this call's time and the running total, e.g. "3/120 ms".
		DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] Time to load {1} : {2}/{3} ms", //$NON-NLS-1$
				getClass().getSimpleName(), new Object[] { javaClassName, time, this.fTimeLoading += time });

		return clazz;
	}

	/**
	 * Updates the class loader
	 * 
	 * @param actionClassLoader
	 * @return A {@link ClassLoader}.
	 */
	private ClassLoader updateClassLoader(final ClassLoader actionClassLoader) {
		/*
		 * Chek the 2 classloaders : the current classloader should assignable
		 * from the action classloader. If this is not the case, update the
		 * current classloader.
		 */
		ClassLoader result = this.fClassLoader;
		// Without an adapter the loader never changes.
		if (this.fClassLoaderAdapter != null) {

			try {
				// If the action's loader resolves CompiledAction to a different Class object than
				// the one seen here, the two loaders do not share the interface and instances
				// could not be cast.
				Class<?> compiledActionClass = actionClassLoader.loadClass(CompiledAction.class.getName());
				if (!CompiledAction.class.isAssignableFrom(compiledActionClass)) {
					// Not in sync, so clear the caches and update the classloader
					fNameToClassMap.clear();
					fActionToCodeMap.clear();
					// The assignment to result makes the adapted loader the one used for this very
					// lookup.
					this.setClassLoader(result = this.fClassLoaderAdapter.adaptClassLoader(actionClassLoader));
				}
			} catch (Exception ex) {
				// Any failure is logged and the current loader is kept.
				MiaStudioLogger.logError(ex, MiaKernelPlugin.getDefault());
			}
		}

		return result;
	}

	/**
	 * Sets a new {@link ClassLoader}.
	 * 
	 * @param classLoader
	 *            A {@link ClassLoader}.
	 */
	protected void setClassLoader(ClassLoader classLoader) {
		this.fClassLoader = classLoader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isHotLoading() {
		return this.fHotLoading;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unloadAction(final Action action) throws IllegalArgumentException {
		// Only the action's reference is dropped; the instance stays in fActionToCodeMap, so a
		// later load returns the same instance until the class loader is replaced.
		action.setCompiledAction(null);
	}
}
