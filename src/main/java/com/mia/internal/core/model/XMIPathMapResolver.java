/*
 * Turns XMI URI strings into file URIs. It strips a pathmap prefix, replaces the first matching
 * path-map id with its mapped value from a properties file, and expands a leading
 * connector-directory variable. Results are memoised per input string.
 */
package com.mia.internal.core.model;

import com.mia.openapi.io.xmi.URI;
import com.mia.openapi.io.xmi.URIResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

//$JL-I18N$
@Deprecated
class XMIPathMapResolver implements URIResolver {

    private static final String PATHMAP_PREFIX = "pathmap://";
    private static final String CONNECTOR_DIRECTORY_VARIABLE = "$CONNECTOR_DIRECTORY";

    /**
     * Loaded once in the constructor; a read failure is only printed, and lookups proceed with
     * whatever entries were loaded.
     */
    private Properties pathMap = new Properties();
    private Map resolvedCache = new HashMap();
    private String connectorDirectory;

    public XMIPathMapResolver(File pathmapFile, String pluginRoot) {
        try
        {
            connectorDirectory = pluginRoot;
            InputStream in = new FileInputStream(pathmapFile);
            pathMap.load(in);
            in.close();
        }
        catch (IOException e)
        {
            System.err.println("Invalid path map file (" + pathmapFile + ") :\n" + e);
        }
    }

    public URI resolve(String uriString) {
        URI result = (URI) resolvedCache.get(uriString);
        if (result == null)
        {
            result = mapPath(uriString);
            resolvedCache.put(uriString, result);
        }
        return result;
    }

    private URI mapPath(String value) {
        String mappedPath;
        if (value.startsWith(PATHMAP_PREFIX))
        {
            mappedPath = value.substring(PATHMAP_PREFIX.length());
        }
        else
        {
            mappedPath = value;
        }

        // Ids are matched as plain string prefixes; when several match, the winner depends on the
        // key set's iteration order, which Properties does not define.
        for (Iterator pathmap_ids = pathMap.keySet().iterator(); pathmap_ids.hasNext();)
        {
            String id = (String) pathmap_ids.next();
            String pathmap = pathMap.getProperty(id);
            if ((pathmap != null)
                && mappedPath.startsWith(id))
            {
                // Example: id "LIB" mapped to "$CONNECTOR_DIRECTORY/lib" turns "LIB/a.xmi" into
                // "$CONNECTOR_DIRECTORY/lib/a.xmi", and then, with a root of "/c", into
                // "/c/lib/a.xmi".
                mappedPath = pathmap + mappedPath.substring(id.length());

                // The variable is expanded only at the start of the mapped value, and only after a
                // map hit.
                if (mappedPath.startsWith(CONNECTOR_DIRECTORY_VARIABLE))
                {
                    mappedPath = connectorDirectory + mappedPath.substring(CONNECTOR_DIRECTORY_VARIABLE.length());
                }
                return URI.create(new File(mappedPath));
            }
        }
        // When no id matched, the path, with any prefix removed, is used as a file path.
        return URI.create(new File(mappedPath));
    }

}
