/*
 * Serves resources from one jar file, like the connector variant. Activation instead adds the jar
 * files found in the base directory to the existing configuration loader. Each lookup opens the
 * jar per call and returns a byte copy of the entry.
 */
package com.mia.internal.core.model;

import com.mia.common.io.Files;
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
class JarMetaModelConfiguration extends AbstractFactoryConfiguration {

    private File jarFile;

    public JarMetaModelConfiguration(ConfigurationLoader loader, File directory, File jarFile) {
        super(loader, directory);
        this.jarFile = jarFile;
    }

    private File getJarFile() {
        return jarFile;
    }

    public InputStream getResourceStream(String path) throws IOException {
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
                // A missing entry gives an empty iterator rather than an exception.
                return Iterators.EMPTY_ITERATOR;
            }
            return Iterators.singleton(new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes()));
        }
    }

    @Override
    public void activate() {
        // This guard stops the directory's jars from being added twice.
        if (isActivated()) {
            return;
        }

        super.activate();
        // This lists the base directory, not the jar held in jarFile; that jar itself is not added
        // by this method.
        File[] subJars = Files.listFiles(getBaseDirectory(), "jar");
        for (int i = 0; i < subJars.length; i++) {
            // Extends the current loader in place rather than replacing it.
            configurationLoader.addFile(subJars[i]);
        }
    }

}
