/*
 * Holds the state shared by the factory configurations: a base directory, a configuration loader
 * that subclasses may replace or extend, and an activation flag changed only by activate and
 * close. Resource files resolve against the base directory and must already exist.
 */
package com.mia.internal.core.model;

import com.mia.core.model.ActivableFactoryConfiguration;
import com.mia.core.model.ConfigurationLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@Deprecated
abstract class AbstractFactoryConfiguration implements ActivableFactoryConfiguration {

    private File baseDirectory;
    /**
     * Package-private so that subclasses can add files to the loader directly.
     */
    ConfigurationLoader configurationLoader;
    private boolean activated;
    public AbstractFactoryConfiguration(ConfigurationLoader configurationLoader, File directory) {
        this.baseDirectory = directory;
        this.configurationLoader = configurationLoader;
    }

    void setBaseDirectory(File directory) {
        this.baseDirectory = directory;
    }

    public ClassLoader getConfigurationLoader() {
        return configurationLoader;
    }


    void setConfigurationLoader(ConfigurationLoader loader) {
        this.configurationLoader = loader;
    }


    public File getResourceFile(String path) throws IOException {
        File f = new File(getBaseDirectory(), path);
        // Example: path "a/b.xml" with base "/cfg" checks "/cfg/a/b.xml"; a missing file raises
        // FileNotFoundException instead of returning a File.
        if (! f.exists()) {
            throw new FileNotFoundException("Unable to find " + path + " in " + getBaseDirectory());
        }
        return f;
    }

    public File getBaseDirectory() {
        return baseDirectory;
    }


    public boolean isActivated() {
        return activated;
    }

    /**
     * Only clears the flag; the loader and the directory are kept.
     */
    public void close() {
        activated = false;
    }

    public void activate() {
        activated = true;        
    }



}
