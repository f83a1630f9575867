/*
 * Loads action classes by name through an OSGi bundle and gives each action a new instance.
 * loadAction reads the action's Java class name, loads and instantiates the class through the
 * bundle, and stores the instance on the action. Every failure becomes an
 * IllegalArgumentException. When the class is not found, findProvidingBundleName searches the
 * bundle's required bundles for the class file, so the message can name the bundle that holds it.
 * No cache is kept, so each loadAction call creates a new instance.
 */
package com.mia.studio.kernel.compiler.internal;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.kernel.MiaKernelPlugin;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompiledAction;
import com.mia.studio.kernel.compiler.IActionLoader;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Bundle;

public class BundleActionLoader implements IActionLoader {

    private static final String LOAD_ERROR_FORMAT = "Unable to load action from {0} : {1}";

    /** Bundle used to load action classes. */
    private final Bundle bundle;

    /**
     * Instantiate a new instance.
     */
    public BundleActionLoader(Bundle contextBundle) {
        // A null bundle fails this assertion at construction, not at the first load.
        Assert.isNotNull(contextBundle);
        bundle = contextBundle;
    }

    /**
     * {@inheritDoc}
     */
    public void loadAction(Action action) {
        String mainClass = action.getJavaClassName();
        if (mainClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; a class that is not a
                // CompiledAction fails the cast, and the generic Exception branch reports it.
                CompiledAction compiledAction = (CompiledAction)bundle.loadClass(mainClass).newInstance();
                action.setCompiledAction(compiledAction);
                DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] loading class {1} for {2}", getClass().getSimpleName(), mainClass, action);
            } catch (ClassNotFoundException e) {
                // A required bundle that holds the class file means the class exists but is not
                // visible to this bundle, so the message points to a missing dependency instead.
                String providingPlugin = findProvidingBundleName(mainClass);
                if (providingPlugin != null) {
                    throw new IllegalArgumentException(MessageFormat.format("[{0}] invokes a [{1}] mia script but does not indicate plug-in dependency to [{1}]. " //$NON-NLS-1$
                            + "Please check the MANIFEST.MF of {0}", bundle.getSymbolicName(), providingPlugin)); //$NON-NLS-1$
                } else {
                    throw new IllegalArgumentException(MessageFormat.format(LOAD_ERROR_FORMAT, bundle, e.getMessage()));
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(MessageFormat.format(LOAD_ERROR_FORMAT, bundle, e.getMessage()));
            }
        } else {
            throw new IllegalArgumentException(MessageFormat.format("Unable to load action from {0} : Java informations are incomplete.", bundle));
        }
    }

    /**
     * Finds the symbolic name of a required bundle containing the class file of the given class.
     */
    private String findProvidingBundleName(String mainClass) {
        String bundleName = null;
        // For com.x.Foo the file name is com/x/Foo.class, which is split into the path com/x and
        // the name Foo.class; a name with no dot keeps the path / and the whole file name.
        String fileName = mainClass.replace('.', '/') + ".class";
        int index = fileName.lastIndexOf('/');
        String classPath = "/";
        String className = fileName;
        if (index > -1) {
            className = fileName.substring(index + 1);
            classPath = fileName.substring(0, index);
        }

        // The loop stops at the first required bundle with a match, so the order returned by
        // PluginUtils.getRequired decides which name is reported.
        for (Bundle requiredBundle : PluginUtils.getRequired(bundle, true)) {
            @SuppressWarnings("unchecked")
            Enumeration<URL> matches = requiredBundle.findEntries(classPath, className, false);
            if (matches == null) {
                // When nothing is found at the bundle root, the same path is searched under bin/.
                matches = requiredBundle.findEntries("bin/" + classPath, className, false);
            }
            if ((matches != null) && matches.hasMoreElements()) {
                bundleName = requiredBundle.getSymbolicName();
                break;
            }
        }
        return bundleName;
    }

    public boolean isHotLoading() {
        return false;
    }

    public void dispose() {
        // nothing to do.
    }

    public void unloadAction(Action action) throws IllegalArgumentException {
        // Nothing is cleared here, so the action keeps its compiled instance.
        DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] {1} is installed, so doesn't need to be unload", getClass().getSimpleName(), action);
    }
}
