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
 * Class <b>ProjectActionLoader.</b>
 * <p>
 * This class loads mia script from a specified java project. It uses a cache in
 * order to return alreday loaded mia scripts.
 * <p>
 * This class is designed to support 'hot loading mechanism', each time a class
 * of the java project is compiled, the cache is updated for the concerned class
 * and each time the classpath of this java project is changed, a new
 * classloader is created in order to compile once again all mia scripts.
 * <p>
 * <b>Note: </b> Do not forget to call {@link #dispose()} in order to allow
 * garbage collector to effectively remove this action loader.
 * </p>
 * 
 */
public class ProjectActionLoader implements IActionLoader, IElementChangedListener, IResourceChangeListener,
		IResourceDeltaVisitor {

	// Attributes
	private final IJavaProject					fProject;
	/**
	 * Compiled instances keyed by fully qualified class name; an entry is removed when its
	 * compilation unit changes, and all are dropped when the class loader is rebuilt.
	 */
	private final Map<String, CompiledAction>	fActionToCodeMap;
	private final Map<String, Class<?>>			fNameToClassMap;
	private ClassLoader							fClassLoader;
	private long								fTimeLoading;
	/**
	 * Set by the change callbacks; the next load then builds a new project class loader.
	 */
	private boolean								fDirty;

	/**
	 * Creates a default action loader.
	 * 
	 * @param project
	 *            A {@link IJavaProject}
	 */
	public ProjectActionLoader(final IJavaProject project) {
		this.fProject = project;
		this.fActionToCodeMap = new HashMap<String, CompiledAction>();
		this.fNameToClassMap = new HashMap<String, Class<?>>();
		this.fTimeLoading = 0;

		// Checked after the field assignments; throwing here means no listener is registered,
		// otherwise this loader stays registered with JavaCore until dispose().
		if (this.fProject == null) {
			throw new IllegalArgumentException(MessageFormat.format(
					"{0} is not a valid java project.", project)); //$NON-NLS-1$
		}

		// Add the listener
		JavaCore.addElementChangedListener(this, ElementChangedEvent.POST_CHANGE);
	}

	/**
	 * Creates a default action loader.
	 * 
	 * @param project
	 *            A {@link IProject}
	 * 
	 */
	public ProjectActionLoader(final IProject project) {
		this(JavaCore.create(project));
	}

	/**
	 * @see com.mia.studio.kernel.compiler.IActionLoader#loadAction(com.mia.studio.kernel.compiler.Action)
	 */
	@Override
	public void loadAction(final Action action) {

		String javaClassName = action.getJavaClassName();
		if (javaClassName == null) {
			throw new IllegalArgumentException(
					MessageFormat.format("Unable to load action {0} : Java informations are incompletes.", //$NON-NLS-1$
							action.getName()));
		}

		// Instances are shared per class name between actions.
		CompiledAction compiledCode = this.fActionToCodeMap.get(javaClassName);
		if (compiledCode == null) {
			compiledCode = loadCode(javaClassName, action);
		}

		if (compiledCode == null) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Unable to load action {0} : {1} not found", action.getName(), //$NON-NLS-1$
					javaClassName));
		}

		// Register the compiled code
		action.setCompiledAction(compiledCode);
	}

	private CompiledAction loadCode(final String javaClassName, final Action action) {

		CompiledAction compiledCode = null;
		try {

			// The action's class loader is handed to ClassLoaderUtils whenever the project loader
			// is rebuilt.
			final Class<?> clazz = loadClass(javaClassName, action.getClass().getClassLoader());
			final Object compiledAction = clazz.newInstance();
			// Class.cast throws ClassCastException, which is caught below with every other
			// failure.
			compiledCode = CompiledAction.class.cast(compiledAction);

		} catch (Throwable ex) {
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

		// Must precede the lookup: a rebuild empties both caches, so no class from the old loader
		// is returned.
		updateClassLoader(actionClassLoader);

		Class<?> clazz = this.fNameToClassMap.get(javaClassName);

		if (clazz == null) {
			clazz = fClassLoader.loadClass(javaClassName);
			this.fNameToClassMap.put(javaClassName, clazz);
		}

		time = System.currentTimeMillis() - time;
		DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] Time to load {1} : {2}/{3} ms", //$NON-NLS-1$
				getClass().getSimpleName(), new Object[] { javaClassName, time,
						this.fTimeLoading += time });

		return clazz;
	}

	/**
	 * If the java project is dirty or the classloader has not yet been
	 * initialized, so create the classloader for this java project.
	 * 
	 * @param actionClassLoader
	 * @throws CoreException
	 */
	private void updateClassLoader(ClassLoader actionClassLoader) throws CoreException {
		// Also covers the first call, when no loader exists yet.
		if (this.fDirty || this.fClassLoader == null) {
			this.fClassLoader = ClassLoaderUtils.getJavaProjectClassLoader(fProject,
					actionClassLoader);

			// Clear the caches
			this.fActionToCodeMap.clear();
			this.fNameToClassMap.clear();
			// The running total restarts with each new loader.
			this.fTimeLoading = 0;
		}
		this.fDirty = false;
	}

	/**
	 * @see com.mia.studio.kernel.compiler.IActionLoader#isHotLoading()
	 *      isHotLoading
	 */
	@Override
	public boolean isHotLoading() {
		// Always true: changes in the project lead to a new loader or an evicted instance on the
		// next load.
		return true;
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// getDelta returns null for some event types, hence the check.
		if (event.getDelta() != null) {
			try {
				event.getDelta().accept(this);
			} catch (CoreException e) {
				DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
			}
		}
	}

	/**
	 * Marks this loader as dirty when a class file or the manifest of the
	 * project changes.
	 */
	@Override
	public boolean visit(final IResourceDelta delta) throws CoreException {
		// Once dirty, nothing more needs to be checked.
		if (!fDirty) {
			final IResource resource = delta.getResource();

			// Only resources of this loader's project count, and among those only .class files and
			// MANIFEST.MF.
			this.fDirty = (resource == this.fProject.getProject()) || (resource.getProject() == fProject.getProject());

			if (this.fDirty) {
				this.fDirty = ("class".equals(resource.getFileExtension()) //$NON-NLS-1$
						|| ("MANIFEST.MF".equals(resource.getName()))); //$NON-NLS-1$
			}

			if (this.fDirty) {
				DebugUtils.debug(MiaKernelPlugin.getDefault(), 
								"[{0}] the classloader of {1} is out of sync", //$NON-NLS-1$
								getClass().getSimpleName(),
								new Object[] { this.fProject.getProject().getName() });
			}
		}

		// Returning false stops descending into children once the loader is dirty.
		return !this.fDirty;
	}

	/**
	 * @see com.mia.studio.kernel.compiler.IActionLoader#dispose()
	 */
	@Override
	public void dispose() {
		// We don't interest anymore about java changed.
		JavaCore.removeElementChangedListener(this);
	}

	/**
	 * @see com.mia.studio.kernel.compiler.IActionLoader#unloadAction(com.mia.studio.kernel.compiler.Action)
	 *      unloadAction
	 */
	@Override
	public void unloadAction(final Action action) throws IllegalArgumentException {
		// TODO : Clear cache for this action
		action.setCompiledAction(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void elementChanged(final ElementChangedEvent event) {
		// Depth-first walk over the delta tree using an explicit stack.
		final Stack<IJavaElementDelta> stack = new Stack<IJavaElementDelta>();
		stack.add(event.getDelta());

		boolean goOn = true;
		while (true) {
			IJavaElementDelta javaDelta = stack.pop();
			// Children are pushed only after a true result: a delta for another project is not
			// descended into.
			goOn = visit(javaDelta);

			if (goOn) {
				for (IJavaElementDelta delta : javaDelta.getAffectedChildren()) {
					stack.push(delta);
				}
			}

			// Stops when the tree is exhausted, or as soon as a change has marked the loader dirty.
			if (stack.isEmpty() || this.fDirty) {
				break;
			}
		}
	}

	/**
	 * Visits a java element delta.
	 * 
	 * @param delta
	 * @return <code>true</code> if the traversal should go on
	 */
	private boolean visit(final IJavaElementDelta delta) {
		IJavaElement element = delta.getElement();

		boolean goOn = true;
		if (element instanceof IJavaProject) {
			goOn = visitProject((IJavaProject) element, delta);

		} else if (element instanceof ICompilationUnit) {
			goOn = visitCompilationUnit((ICompilationUnit) element, delta);
		}

		return goOn;
	}

	/**
	 * Marks this loader as dirty when the classpath of a project changed.
	 * 
	 * @param project
	 * @param delta
	 * @return <code>true</code> if the project is the one of this loader
	 */
	private boolean visitProject(final IJavaProject project, final IJavaElementDelta delta) {
		// The children of a delta for another Java project are not visited.
		final boolean couldContinue = project.equals(this.fProject);

		if (!this.fDirty) {
			// Dirty when the F_CLASSPATH_CHANGED bit is set in the delta flags.
			this.fDirty = (delta.getFlags() & IJavaElementDelta.F_CLASSPATH_CHANGED) > 0;
		}

		return couldContinue;
	}

	/**
	 * Removes the cached compiled code of the changed compilation unit.
	 * 
	 * @param unit
	 * @param delta
	 * @return <code>true</code>
	 */
	private boolean visitCompilationUnit(final ICompilationUnit unit,
			final IJavaElementDelta delta) {
		// Only a change to a unit whose class had cached code marks the loader dirty, which forces
		// a new class loader on the next load.
		if (unit.getParent() instanceof IPackageFragment) {
			// Get the class
			String className = new StringBuilder(unit.getParent().getElementName()).append('.')
					.append(unit.getElementName()).toString();

			// Example: package "a.b" with unit "Script.java" gives "a.b.Script".
			int idx = className.lastIndexOf(".java"); //$NON-NLS-1$
			if (idx > 0) {
				className = className.substring(0, idx);
			}

			// Remove the cache for this class
			this.fDirty = this.fActionToCodeMap.remove(className) != null;
		}

		// Always true, so the walk goes on unless this change marked the loader dirty.
		return true;
	}
}
