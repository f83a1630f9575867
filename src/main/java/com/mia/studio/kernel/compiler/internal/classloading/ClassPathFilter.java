package com.mia.studio.kernel.compiler.internal.classloading;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * A class filter that checks the class path for matching classes.
 * <p>
 * For performance, the accepted and rejected class names are lazily cached for fast
 * lookups. 
 */
public class ClassPathFilter implements ClassFilter{

    /** The list of class directories. */
    private final List<File> directories;
    
    /** A cached map of all accepted classes. */
    private final Map<String, String> acceptedClasses;
    
    /** A cached map of all rejected classes. */
    private final Map<String, String> rejectedClasses;


    /**
     * Constructor.
     *
     * @param directories The list of class file directories, never {@code null}.
     */
    public ClassPathFilter(List<File> directories){
        this.directories = directories;
        acceptedClasses = new HashMap<String, String>();
        rejectedClasses = new HashMap<String, String>();
        }


    /**
     * Inverted match: a name is accepted only when none of the directories holds its class file.
     * Both answers are cached for the life of the filter, so files added or removed later do not
     * change a cached result.
     */
    @Override
    public boolean accept(String name){
        boolean result = false;
        // The maps serve as sets; a non-null value means the name was already decided.
        if(acceptedClasses.get(name) != null){
            result = true;
            }
        else if(rejectedClasses.get(name) != null){
            result = false;
            }
        else{
            /* accepted only when no class file exists in the directories */
            result = (findClassFile(name) == null);
            if(result){
                acceptedClasses.put(name, name);
                if(Platform.inDebugMode()){
                	DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] {1} accepted", this.getClass().getSimpleName(), new Object[]{name} );
                }
                }
            else{
                rejectedClasses.put(name, name);
                if(Platform.inDebugMode()){
                	DebugUtils.debug(MiaKernelPlugin.getDefault(), "[{0}] {1} excluded", this.getClass().getSimpleName(), new Object[]{name} );
                }
                }
            }
        
        return result;
        }


    /**
     * "a.b.C" or "a.b.C.class" becomes "a/b/C.class", the same mapping DirectoryClassLoader uses;
     * the first directory holding a regular file wins.
     */
    private File findClassFile(String name){

        File classFile;
        String path = name.replaceAll("\\.class$", "");
        path = path.replace('.', '/').concat(".class");
        classFile = null;
        for (File element : directories) {
            classFile = new File(element, path);
            if (classFile.isFile()) break;
            classFile = null;
            }
            
        return classFile;
        }
    }
