/*
 * Reads resources from a single jar file and, on activation, replaces the configuration loader
 * with one that includes that jar. Each lookup opens and closes the jar anew and returns an
 * in-memory copy of the entry.
 */
package com.mia.internal.core.model;

import com.mia.core.model.ConfigurationLoader;
import com.mia.core.util.Iterators;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Deprecated
class JarConnectorConfiguration extends AbstractFactoryConfiguration {

    /**
     * The jar whose entries are served; it is separate from the base directory kept by the
     * superclass.
     */
    private File jarFile;

    public JarConnectorConfiguration(ConfigurationLoader loader, File directory, File jarFile) {
        super(loader, directory);
        this.jarFile = jarFile;
    }

    private File getJarFile() {
        return jarFile;
    }

    public InputStream getResourceStream(String path) throws IOException {
        // The jar is opened without signature verification.
        // The entry is read whole, so the jar is closed before the stream is returned.
        try (JarFile jar = new JarFile(getJarFile(), false)) {
            JarEntry entry = jar.getJarEntry(path);
            if (entry == null) {
                throw new FileNotFoundException("Unable to find " + path + " in " + getJarFile());
            }
            return new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
        }
    }

    public Iterator getResourceStreams(String path) throws IOException {
        try (JarFile jar = new JarFile(getJarFile(), false)) {
            JarEntry entry = jar.getJarEntry(path);
            if (entry == null) {
                // A missing entry yields an empty iterator here, whereas getResourceStream throws.
                return Iterators.EMPTY_ITERATOR;
            }
            return Iterators.singleton(new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes()));
        }
    }

    @Override
    public void activate() {
        // This guard stops repeated calls from wrapping the loader more than once.
        if (isActivated()) {
            return;
        }

        super.activate();
        // The new loader is built from the jar and the current loader. Because the flag was set
        // first, a later activate skips this step until close clears the flag.
        setConfigurationLoader(new ConfigurationLoader(new File[] {getJarFile()}, getConfigurationLoader()));
    }
}
