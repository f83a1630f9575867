/*
 * Ignores the base directory for resource lookup and reads resources from the classpath of this
 * class's own loader. It returns either one stream or one stream per matching URL.
 */
package com.mia.internal.core.model;

import com.mia.core.model.ConfigurationLoader;
import com.mia.core.util.Iterators;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
class InlineMetaModelConfiguration extends AbstractFactoryConfiguration {

    public InlineMetaModelConfiguration(ConfigurationLoader configurationLoader, File directory) {
        super(configurationLoader, directory);
    }

    public InputStream getResourceStream(String path) throws IOException {
        // The leading slash makes the path absolute, so it is not resolved relative to this
        // class's package.
        InputStream in = getClass().getResourceAsStream("/" + path);
        if (in != null) {
            return in;
        }
        throw new FileNotFoundException("Unable to find " + path);
    }

    public Iterator getResourceStreams(String path) throws IOException {
        List result = new ArrayList();
        // Every classpath location containing the path contributes a stream, and none gives an
        // empty iterator; all streams are opened before returning.
        Iterator iurls = Iterators.asIterator(getClass().getClassLoader().getResources(path));
        while (iurls.hasNext()) {
            URL url = (URL) iurls.next();
            result.add(url.openStream());
        }
        return result.iterator();
    }

}
