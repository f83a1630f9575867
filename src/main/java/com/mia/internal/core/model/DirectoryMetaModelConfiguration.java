/*
 * Serves resources as files under the base directory. Each path opens one FileInputStream, and the
 * multi-resource form wraps that single stream in a one-element iterator.
 */
package com.mia.internal.core.model;

import com.mia.core.model.ConfigurationLoader;
import com.mia.core.util.Iterators;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

//$JL-EXC$
@Deprecated
public class DirectoryMetaModelConfiguration extends AbstractFactoryConfiguration {

    public DirectoryMetaModelConfiguration(ConfigurationLoader configurationLoader, File directory) {
        super(configurationLoader, directory);
    }

    public InputStream getResourceStream(String path) throws IOException {
        File f = getResourceFile(path);
        // The caller owns the returned stream and must close it.
        return new FileInputStream(f);
    }

    public Iterator getResourceStreams(String path) throws IOException {
        return Iterators.singleton(getResourceStream(path));
    }

}
