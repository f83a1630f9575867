/*
 * Loads classes whose class files lie in the given directories: loadClass reads the file bytes and
 * hands them, with the stored parent, to ClassLoaderUtils for definition, while names with no file
 * there go to ClassLoaderUtils.loadClass on that parent. Directories are searched in list order,
 * so the first one holding the file wins. Resource lookups are passed to the stored parent.
 */
package com.mia.studio.kernel.compiler.internal.classloading;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

/**
 * A class loader that loads class files from one or more directories.
 */
public class DirectoryClassLoader extends ClassLoader{

    /** The parent class loader. */
    private final ClassLoader parent;

    /** The list of directories to search for class files. */
    private final List<File> directories;


    /**
     * Constructor.
     *
     * @param directories The list of directories to search, never {@code null}.
     * @param parent The parent class loader.
     */
    public DirectoryClassLoader(List<File> directories, ClassLoader parent){
        this.parent = parent;
        this.directories = directories;
        }


    @Override
    public URL getResource(String name){
        return parent.getResource(name);
        }


    @Override
    public Enumeration<URL> getResources(String name) throws IOException{
        return parent.getResources(name);
        }


    /**
     * Synchronized on this loader, so two threads cannot both pass the already-loaded check below
     * and define the same class twice through it.
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException{

        File classFile = null;
        Class<?> type = null;
        classFile = findClassFile(name);
        if(classFile != null){
            // A class already loaded for this name through the parent is reused, and the file is
            // not read again.
            type = ClassLoaderUtils.findLoadedClass(parent, name);
            if(type == null){
                try{
                    byte bytes[] = readFileBytes(classFile);
                    type = ClassLoaderUtils.defineClass(parent, name, bytes, 0, bytes.length);

                    if(resolve){
                        ClassLoaderUtils.resolveClass(parent, type);
                        }
                    }
                catch(IOException e){
                    // Read failures surface as ClassNotFoundException with the IOException kept as
                    // cause.
                    throw new ClassNotFoundException(name, e);
                    }
                }
            }
        else{
            type = ClassLoaderUtils.loadClass(parent, name, resolve);
            }
        
        return type;
        }


    private File findClassFile(String name){

        File classFile;
        // A trailing .class is removed first, so both com.x.Foo and com.x.Foo.class map to
        // com/x/Foo.class under each directory.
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


    private static byte[] readFileBytes(File file) throws IOException{

        int totalBytesRead = 0;
        InputStream fin;
        int bytesRead;
        int bytesRemaining;
        // The buffer is sized from the file length at call time.
        int totalBytes = (int) file.length();
        byte buffer[] = new byte[totalBytes];
        fin = new FileInputStream(file);
        try{
            bytesRemaining = totalBytes;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // whole length has arrived or end of stream.
            while(totalBytesRead < totalBytes && (bytesRead = fin.read(buffer, totalBytesRead, bytesRemaining)) != -1){
                totalBytesRead += bytesRead;
                bytesRemaining -= bytesRead;
                }
            }
        finally{
            fin.close();
            }
        
        return buffer;
        }
    }
