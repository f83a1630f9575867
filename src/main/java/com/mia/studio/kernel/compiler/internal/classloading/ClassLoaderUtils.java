package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IFolderUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.osgi.framework.Bundle;

/**
 * Helper management for {@link ClassLoader}s.
 */
public final class ClassLoaderUtils {

    /**
     * <code>ClassLoader#findClass(String)</code> method.
     */
    private static final Method findClassMethod;
    static {
        // Each static block looks up one protected ClassLoader method once and opens it with
        // setAccessible. On failure the field stays null and the error is only logged at debug
        // level. The helper that uses it then hits a NullPointerException inside its own try and
        // returns null.
        Method method = null;
        try {
            method = ClassLoader.class.getDeclaredMethod("findClass", String.class);
            method.setAccessible(true);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        findClassMethod = method;
    }

    /**
     * <code>ClassLoader#findLoadedClass(String)</code> method.
     */
    private static final Method findLoadedClassMethod;
    static {
        Method method = null;
        try {
            method = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            method.setAccessible(true);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        findLoadedClassMethod = method;
    }

    /**
     * <code>ClassLoader#loadClass(String, boolean)</code> method.
     */
    private static final Method loadClassMethod;
    static {
        Method method = null;
        try {
            method = ClassLoader.class.getDeclaredMethod("loadClass", String.class, boolean.class);
            method.setAccessible(true);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        loadClassMethod = method;
    }

    /**
     * <code>ClassLoader#resolveClass(Class)</code> method.
     */
    private static final Method resolveClassMethod;
    static {
        Method method = null;
        try {
            method = ClassLoader.class.getDeclaredMethod("resolveClass", Class.class);
            method.setAccessible(true);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        resolveClassMethod = method;
    }

    /**
     * <code>ClassLoader#defineClass(String, byte[], int, int)</code> method.
     */
    private static final Method defineClassMethod;
    static {
        Method method = null;
        try {
            // The lookup must match the four-argument overload (name, bytes, offset, length)
            // exactly, or getDeclaredMethod fails and defineClass always returns null.
            method = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
            method.setAccessible(true);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        defineClassMethod = method;
    }

    /**
     * No constructor.
     */
    private ClassLoaderUtils() {
        // Do nothing
    }

    /**
     * Retrieves the {@link Class} name to be used in source code.
     * 
     * @param clazz
     *            type
     * @return expression
     */
    public static String getTypeName(final Class<?> clazz) {
        // Arrays recurse on the component type, so String[][] gives "java.lang.String[][]" instead
        // of getName's "[[Ljava.lang.String;". Nested classes keep getName's '$' form, such as
        // "a.B$C".
        String expression = null;
        if (clazz.isArray()) {
            expression = new StringBuilder(getTypeName(clazz.getComponentType())).append("[]").toString();
        } else {
            expression = clazz.getName();
        }
        return expression;
    }

    /**
     * Loads the {@link Class} named by the supplied name.
     * 
     * @param name
     *            name
     * @param project
     *            project
     * @param parentLoader
     *            parent
     * @return class
     * @throws ClassNotFoundException
     *             if class could not be loaded
     */
    public static Class<?> loadClass(final String name, final IJavaProject project, final ClassLoader parentLoader) throws ClassNotFoundException {
        try {
            // A fresh loader hierarchy and metamodel repository are built on every call; nothing
            // is cached. CoreException is rewrapped so callers see a single failure type.
            return getJavaProjectClassLoader(project, parentLoader).loadClass(name);
        } catch (final CoreException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * Retrieves the {@link ClassLoader} for the supplied project.
     * 
     * @param project
     *            java project
     * @param parentLoader
     *            parent
     * @return {@link ClassLoader}
     * @throws CoreException
     *             if failure
     */
    public static ClassLoader getJavaProjectClassLoader(final IJavaProject project, final ClassLoader parentLoader) throws CoreException {
        // Used only for the debug timing message at the end.
        final long start = System.currentTimeMillis();
        MetamodelRepository mmr = null;
        try {
            // The repository only decides whether a bundle goes to the metamodel loader or the
            // project loader. Its IOException becomes a CoreException carrying the plugin id.
            mmr = RepositoryFactory.INSTANCE.createMetamodelRepository();
        } catch (final IOException e) {
            throw new CoreException(new Status(Status.ERROR, MiaKernelPlugin.PLUGIN_ID, e.getMessage(), e));
        }

        // Retrieves an ordered array of classpath "locations" to be used to resolve type references.
        final String[] classpathLocations = JavaRuntime.computeDefaultRuntimeClassPath(project);

        // Create delegating URLClassLoaders for all paths on the classpath
        // - First we collect the bundles and the paths
        final List<URL> projectURLs = new ArrayList<URL>(classpathLocations.length);
        final List<URL> workspacePathURLs = new ArrayList<URL>(classpathLocations.length);
        final List<File> workspacePathFiles = new ArrayList<File>(classpathLocations.length);
        final List<Bundle> workspaceBundles = new ArrayList<Bundle>(classpathLocations.length);
        final List<Bundle> metamodelBundles = new ArrayList<Bundle>(classpathLocations.length);
        // Each location lands in exactly one bucket, tested in this order: accessible workspace
        // container, then installed bundle, then plain URL. A workspace folder that also has a
        // bundle manifest is therefore always treated as a workspace path. Classpath order is kept
        // within each bucket.
        for (int i = 0; i < classpathLocations.length; ++i) {
            final String classpathLocationName = classpathLocations[i];
            final IPath classpathLocationPath = new Path(classpathLocationName);
            final File classpathLocation = classpathLocationPath.toFile();
            Bundle fileBundle = null;

            final IContainer workspacePath = IFolderUtils.getWorkspaceContainerFromPath(classpathLocationPath);
            if (workspacePath != null && workspacePath.isAccessible()) {
                try {
                    workspacePathFiles.add(classpathLocation);
                    workspacePathURLs.add(classpathLocation.toURI().toURL());
                } catch (final MalformedURLException e) {
                    // A single unconvertible entry aborts the whole build; it is not skipped.
                    throw new IllegalArgumentException(MessageFormat.format("{0} has an invalid classpath", project), e);
                }
                continue;
            }
            // getBundleForFile returns null unless the manifest names a bundle installed in the
            // running platform, so uninstalled jars fall through to the plain URL list.
            if ((fileBundle = getBundleForFile(classpathLocation)) != null) {
                if (mmr.isMetamodelBundle(fileBundle)) {
                    metamodelBundles.add(fileBundle);
                } else {
                    workspaceBundles.add(fileBundle);
                }
                continue;
            }

            try {
                projectURLs.add(classpathLocation.toURI().toURL());
            } catch (final MalformedURLException e) {
                throw new IllegalArgumentException(MessageFormat.format("{0} has an invalid classpath", project), e);
            }
        }

        // Filter built from the workspace folders, shared by the filtered class loaders
        final ClassFilter outOfWorkspaceFilter = new ClassPathFilter(workspacePathFiles);

        // - Create + populate metamodel ClassLoader
        final DynamicClassLoader metamodelClassLoader = new DynamicClassLoader();
        // - Add this plugin's ClassLoader
        metamodelClassLoader.addClassLoader(createClassLoader(ClassLoaderUtils.class.getSimpleName(), ClassLoaderUtils.class.getClassLoader()));
        // - Add metamodel filtered-bundles
        for (final Bundle b : metamodelBundles) {
            // This plugin's own loader was added first. DynamicClassLoader tries sub-loaders in
            // insertion order, so a class that loader can see is never taken from a metamodel
            // bundle.
            metamodelClassLoader.addClassLoader(createClassLoader(b, outOfWorkspaceFilter));
        }
        // - If provided, add javaproject ClassLoader 'root'
        if (parentLoader != null) {
            // The caller's root loader sits after the metamodel bundles and before the project's
            // Bundle-ClassPath and external URLs, so it shadows those.
            metamodelClassLoader.addClassLoader(createClassLoader("Root", parentLoader));
        }
        // - Create <code>Bundle-ClassPath</code> ClassLoader
        final ClassLoader bundleClassPathCL = createBundleClassPathClassLoader(project);
        // Null when no Bundle-ClassPath entry resolved; nothing is added then.
        if (bundleClassPathCL != null) {
            metamodelClassLoader.addClassLoader(bundleClassPathCL);
        }
        // - Add out-of-workspace-uris level
        metamodelClassLoader.addClassLoader(new FilteredClassLoader(createClassLoader(project.getProject().getName(), projectURLs, null),
                outOfWorkspaceFilter));

        // Create + populate workspace-project ClassLoader
        final DynamicClassLoader javaProjectClassLoader = new DynamicClassLoader();
        // - Add workspace-paths level
        javaProjectClassLoader.addClassLoader(createFolderLookupClassLoader("Workspace", workspacePathFiles, metamodelClassLoader));
        // - Add workspace-filtered-bundles
        for (final Bundle b : workspaceBundles) {
            // The returned loader holds only the workspace-folder loader and the non-metamodel
            // bundles. The metamodel loader is reached only as the delegate of that folder loader.
            javaProjectClassLoader.addClassLoader(createClassLoader(b, outOfWorkspaceFilter));
        }
        // Elapsed milliseconds, logged only through the debug channel.
        final long time = System.currentTimeMillis() - start;
        DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] Time to build classloader for java project ''{1}'' : {2} ms",
                ClassLoaderUtils.class.getSimpleName(), new Object[] { project.getProject().getName(), time });
        return javaProjectClassLoader;
    }

    /**
     * Creates a <code>Bundle-Classpath</code> class loader.
     * 
     * @param project
     *            per project
     * @return class loader
     * @throws JavaModelException
     *             if failure
     */
    public static ClassLoader createBundleClassPathClassLoader(final IJavaProject project) throws JavaModelException {
        // The UniqueEList of visited projects stops a project from being read twice.
        return createBundleClassPathLoader(project, new UniqueEList<IProject>());
    }

    /**
     * Internal helper for {@link #createBundleClassPathClassLoader(IJavaProject)}.
     * 
     * @param project
     *            init
     * @param resolvedProjects
     *            per project
     * @return class loader
     * @throws JavaModelException
     *             if failure
     */
    private static ClassLoader createBundleClassPathLoader(final IJavaProject project, final List<IProject> resolvedProjects) throws JavaModelException {
        ClassLoader result = null;
        final IClasspathEntry[] projectCP = project.getReferencedClasspathEntries();
        final List<URL> bundleClasspathUrls = new UniqueEList<URL>();
        // For current project, exclude bin folder
        addBundleClassPathUrls(project.getProject(), bundleClasspathUrls, true);
        // Added before the loop so a reference back to this project is ignored.
        resolvedProjects.add(project.getProject());
        // For the rest, include bin folders...
        for (final IClasspathEntry cpe : projectCP) {
            // Only direct project references are read. There is no recursion, so a referenced
            // project's own references are never followed.
            if (cpe.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                final IProject referencedProject = IProjectUtils.getProject(cpe.getPath());
                if (!resolvedProjects.contains(referencedProject)) {
                    try {
                        // Marked as resolved before reading, so a project that fails is not
                        // retried when listed twice.
                        resolvedProjects.add(referencedProject);
                        addBundleClassPathUrls(referencedProject, bundleClasspathUrls, false);
                    } catch (final Exception e) {
                        DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
                    }
                }
            }
        }
        // Returns null rather than an empty loader; the caller relies on that check. The
        // UniqueEList has already dropped duplicate URLs.
        if (!bundleClasspathUrls.isEmpty()) {
            result = createClassLoader("Bundle-Classpath:" + project.getElementName(), bundleClasspathUrls, null);
        }
        return result;
    }

    /**
     * Populates <code>urls</code> list with the content of the <code>Bundle-ClassPath</code> of the current project's manifest.
     * 
     * @param project
     *            current
     * @param urls
     *            collector
     * @param skipBin
     *            if <code>bin</code> folder should be skipped
     */
    private static void addBundleClassPathUrls(final IProject project, final List<URL> urls, final boolean skipBin) {
        try {
            PluginUtils.inspectManifest(project, new PluginUtils.ManifestOperation() {
                public void run(final Manifest manifest) throws CoreException {
                    final Attributes attributes = manifest.getMainAttributes();
                    final String bundleClassPath = attributes.getValue("Bundle-ClassPath");
                    if (bundleClassPath != null) {
                        // Splits on commas with surrounding whitespace, so "lib/a.jar , bin" gives
                        // "lib/a.jar" and "bin".
                        for (final String relative : bundleClassPath.split("\\s*,\\s*")) {
                            if (skipBin && "bin".equals(new Path(relative).lastSegment())) {
                                continue;
                            }
                            URL url = null;
                            try {
                                // Entries that match no existing folder or file give null and are
                                // dropped; an IOException is only logged.
                                url = getURL(project, relative);
                            } catch (final IOException e) {
                                DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
                            }
                            if (url != null) {
                                urls.add(url);
                            }
                        }
                    }
                }
            });
        } catch (final CoreException e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        } catch (final IOException e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
    }

    /**
     * Retrieves the <code>URL</code> associated to the supplied resource path from the indicated project.
     * 
     * @param project
     *            current
     * @param relativeToProject
     *            relative to
     * @return URL
     * @throws IOException
     *             if failure
     */
    protected static URL getURL(final IProject project, final String relativeToProject) throws IOException {
        URL url = null;
        // "." stands for the project root itself.
        if (".".equals(relativeToProject)) {
            url = project.getLocation().toFile().toURI().toURL();
        } else {
            // A folder is preferred over a file at the same path. If neither exists, null is
            // returned.
            final IFolder folder = project.getFolder(new Path(relativeToProject));
            if (folder.exists()) {
                url = folder.getLocation().toFile().toURI().toURL();
            }
            if (url == null) {
                final IFile file = project.getFile(new Path(relativeToProject));
                if (file.exists()) {
                    url = file.getLocation().toFile().toURI().toURL();
                }
            }
        }
        return url;
    }

    /**
     * Retrieves the active bundle for the supplied file.
     * 
     * @param file
     *            jar file or folder
     * @return bundle
     */
    private static Bundle getBundleForFile(final File file) {
        String symbolicName = null;
        // An exploded directory is checked first. The jar fallback runs only when no name was
        // found and the file name ends in ".jar".
        if (file.isDirectory()) {
            symbolicName = getBundleSymbolicNameFromDirectory(file);
        }
        if (symbolicName == null && file.getName().endsWith(".jar")) {
            symbolicName = getBundleSymbolicNameFromJar(file);
        }
        Bundle bundle = null;
        if (symbolicName != null) {
            // Platform.getBundle gives null for bundles not installed in the running platform.
            bundle = Platform.getBundle(symbolicName);
        }
        return bundle;
    }

    /**
     * Retrieves the <code>Bundle-SymbolicName</code> attribute defined within the manifest of the supplied directory.
     * 
     * @param directory
     *            base directory
     * @return <code>null</code> if file could not be found or accessed
     */
    public static String getBundleSymbolicNameFromDirectory(final File directory) {
        final File manifestFile = new File(directory, "META-INF/MANIFEST.MF");
        String bundleSymbolicName = null;
        if (manifestFile.isFile()) {
            try (final InputStream inputStream = new FileInputStream(manifestFile)) {
                bundleSymbolicName = getBundleSymbolicNameFromManifest(new Manifest(inputStream));
            } catch (final IOException e) {
                DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
            }
        }
        return bundleSymbolicName;
    }

    /**
     * Retrieves the <code>Bundle-SymbolicName</code> attribute defined within the manifest of the supplied jar.
     * 
     * @param jar
     *            base jar
     * @return <code>null</code> if file could not be found or accessed
     */
    public static String getBundleSymbolicNameFromJar(final File jar) {
        String bundleSymbolicName = null;
        try (JarFile jarFile = new JarFile(jar)) {
            final Manifest manifest = jarFile.getManifest();
            // A jar may have no manifest at all
            if (manifest != null) {
                bundleSymbolicName = getBundleSymbolicNameFromManifest(manifest);
            }
        } catch (final IOException e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        return bundleSymbolicName;
    }

    /**
     * Retrieves the <code>Bundle-SymbolicName</code> attribute defined within the supplied manifest.
     * 
     * @param manifest
     *            current
     * @return <code>null</code> if can't be found
     */
    public static String getBundleSymbolicNameFromManifest(final Manifest manifest) {
        final Attributes mainAttributes = manifest.getMainAttributes();
        String bundleSymbolicName = mainAttributes.getValue("Bundle-SymbolicName");
        if (bundleSymbolicName != null) {
            // We have something like "mybundle;singleton:=true"
            bundleSymbolicName = bundleSymbolicName.replaceAll("^([^;]+);.*", "$1");
        }
        return bundleSymbolicName;
    }

    /**
     * Creates a {@link ClassLoader} for the considered {@link Bundle}.
     * 
     * @param bundle
     *            bundle
     * @return class loader
     */
    public static ClassLoader createClassLoader(final Bundle bundle) {
        return createClassLoader(bundle, null);
    }

    /**
     * Creates a {@link ClassLoader} for the considered {@link Bundle}.
     * 
     * @param bundle
     *            bundle
     * @param filter
     *            delegation filter
     * @return class loader
     */
    public static ClassLoader createClassLoader(final Bundle bundle, final ClassFilter filter) {
        // Wrapping order is bundle loader, then filter, then timing outermost, so the measured
        // time includes filtering.
        ClassLoader loader = new BundleClassLoader(bundle);
        if (filter != null) {
            loader = new FilteredClassLoader(loader, filter);
        }
        if (Platform.inDebugMode()) {
            loader = new TimedDelegatingClassLoader(loader, bundle.getSymbolicName());
        }
        return loader;
    }

    /**
     * Returns a class loader on the given classpath
     * 
     * @param id
     *            name use to create id
     * @param urls
     *            classpath
     * @param parent
     *            parent loader
     * @return the classloader
     */
    public static ClassLoader createClassLoader(final String id, final List<URL> urls, final ClassLoader parent) {
        ClassLoader effectiveParent = parent;
        // A null parent stays null; only a real parent gets the debug timing wrapper.
        if (effectiveParent != null && Platform.inDebugMode()) {
            effectiveParent = new TimedDelegatingClassLoader(effectiveParent, id + "::Parent");
        }
        // Directories get a folder lookup loader, other URLs a URLClassLoader
        final List<URL> patternsUrls = new LinkedList<URL>();
        final List<File> patternsFolders = new LinkedList<File>();
        for (final URL pUrl : urls) {
            // URLs that resolve to no file, or to a non-directory such as a jar, go to a
            // URLClassLoader. Directories get a folder lookup loader.
            final File folder = IFileUtils.resolveFile(pUrl.toString());
            if (folder == null || !folder.isDirectory()) {
                patternsUrls.add(pUrl);
            } else {
                patternsFolders.add(folder);
            }
        }

        /* classloader delegating to the common 'visible' classloader */
        ClassLoader result = new DynamicClassLoader(effectiveParent);
        if (!patternsFolders.isEmpty()) {
            ((DynamicClassLoader) result).addClassLoader(createFolderLookupClassLoader(id, patternsFolders, effectiveParent));
        }
        // The folder loader is registered before the jar loader, so folders shadow jars for the
        // same class name. This URLClassLoader gets the system class loader as its parent, not
        // effectiveParent.
        if (!patternsUrls.isEmpty()) {
            ((DynamicClassLoader) result).addClassLoader(new URLClassLoader(patternsUrls.toArray(new URL[0])));
        }
        // The timing wrapper is outermost, so the time includes both sub-loaders and the parent.
        if (Platform.inDebugMode()) {
            result = new TimedDelegatingClassLoader(result, id);
        }
        return result;
    }

    /**
     * Creates a {@link ClassLoader} using the considered folders.
     * 
     * @param id
     *            name used to identify classloader
     * @param folders
     *            folders
     * @param delegate
     *            classloader
     * @return class loader
     */
    public static ClassLoader createFolderLookupClassLoader(final String id, final List<File> folders, final ClassLoader delegate) {
        ClassLoader effectiveDelegate = delegate;
        // The array has one slot per folder and the same order as the folders.
        final URL[] urls = new URL[folders.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = folders.get(i).toURI().toURL();
            } catch (final MalformedURLException e) {
                DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
            }
        }
        if (effectiveDelegate != null && Platform.inDebugMode()) {
            effectiveDelegate = new TimedDelegatingClassLoader(effectiveDelegate, id + "::Parent");
        }
        ClassLoader loader = new DirectoryClassLoader(folders, new URLClassLoader(urls, effectiveDelegate));
        if (Platform.inDebugMode()) {
            loader = new TimedDelegatingClassLoader(loader, id);
        }
        return loader;
    }

    /**
     * Creates a delegating {@link ClassLoader} to be used as {@link #getJavaProjectClassLoader(IJavaProject, ClassLoader) java project class loader} 'root'.
     * 
     * @param id
     *            name used to identify classloader
     * @param delegate
     *            classloader
     * @return class loader
     */
    public static ClassLoader createClassLoader(final String id, final ClassLoader delegate) {
        // Outside debug mode the delegate itself is returned. Adding it twice to a
        // DynamicClassLoader is then collapsed by its duplicate check.
        ClassLoader result = delegate;
        if (Platform.inDebugMode()) {
            result = new TimedDelegatingClassLoader(delegate, id);
        }
        return result;
    }

    /**
     * Retrieves the {@link Class} using the supplied {@link ClassLoader loader} and FQN.
     * 
     * @param loader
     *            current
     * @param name
     *            FQN
     * @return class or <code>null</code> if not found
     * @throws ClassNotFoundException
     *             if the class is not found in the loader
     */
    public static Class<?> findClass(final ClassLoader loader, final String name) throws ClassNotFoundException {
        // Only a ClassNotFoundException thrown by the target is unwrapped and rethrown. Any other
        // failure, including a null method handle, is logged and gives null.
        Class<?> clazz = null;
        try {
            clazz = (Class<?>) findClassMethod.invoke(loader, name);
        } catch (final InvocationTargetException e) {
            if (e.getTargetException() instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) e.getTargetException();
            }
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        return clazz;
    }

    /**
     * Retrieves the {@link Class} using the supplied {@link ClassLoader loader} and FQN.
     * 
     * @param loader
     *            current
     * @param name
     *            FQN
     * @return class or <code>null</code> if not found
     */
    public static Class<?> findLoadedClass(final ClassLoader loader, final String name) {
        // Never throws; null means either not loaded by this loader or a reflective failure.
        Class<?> clazz = null;
        try {
            clazz = (Class<?>) findLoadedClassMethod.invoke(loader, name);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        return clazz;
    }

    /**
     * Loads the {@link Class} using the supplied {@link ClassLoader loader} and FQN.
     * 
     * @param loader
     *            current
     * @param name
     *            FQN
     * @param resolve
     *            if the class should be resolved
     * @return class or <code>null</code> if not found
     * @throws ClassNotFoundException
     *             if the {@link Class} could not be found and loaded
     */
    public static Class<?> loadClass(final ClassLoader loader, final String name, final boolean resolve) throws ClassNotFoundException {
        Class<?> clazz = null;
        try {
            // Same contract as findClass: only ClassNotFoundException escapes, everything else
            // yields null.
            clazz = (Class<?>) loadClassMethod.invoke(loader, name, resolve);
        } catch (final InvocationTargetException e) {
            if (e.getTargetException() instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) e.getTargetException();
            }
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        return clazz;
    }

    /**
     * Resolves the {@link Class} using the supplied {@link ClassLoader loader}.
     * 
     * @param loader
     *            current
     * @param clazz
     *            class
     */
    public static void resolveClass(final ClassLoader loader, final Class<?> clazz) {
        try {
            // All failures are swallowed and logged, so the caller cannot tell whether resolution
            // happened.
            resolveClassMethod.invoke(loader, clazz);
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
    }

    /**
     * Defines the {@link Class} using the supplied {@link ClassLoader loader} and FQN.
     * 
     * @param loader
     *            current
     * @param name
     *            FQN
     * @param bytes
     *            content
     * @param offset
     *            first bytes
     * @param length
     *            to read
     * @return class or <code>null</code> if not found
     * @throws ClassFormatError
     *             error
     */
    public static Class<?> defineClass(final ClassLoader loader, final String name, final byte[] bytes, final int offset, final int length)
            throws ClassFormatError {
        // Only ClassFormatError is rethrown. Other errors from the target, such as a duplicate
        // definition, are logged and give null.
        Class<?> clazz = null;
        try {
            clazz = (Class<?>) defineClassMethod.invoke(loader, name, bytes, offset, length);
        } catch (final InvocationTargetException e) {
            if (e.getTargetException() instanceof ClassFormatError) {
                throw (ClassFormatError) e.getTargetException();
            }
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        } catch (final Exception e) {
            DebugUtils.debug(MiaKernelPlugin.getDefault(), e.getMessage());
        }
        return clazz;
    }

    /**
     * Creates an array, of given type.
     * 
     * @param clazz
     *            <code>SomeClass[]</code>
     * @return specific array class
     */
    public static Class<?> createArrayClass(final Class<?> clazz) {
        // The argument is the component type: String.class gives String[].class. The zero-length
        // array exists only to obtain that class.
        return Array.newInstance(clazz, 0).getClass();
    }

}
