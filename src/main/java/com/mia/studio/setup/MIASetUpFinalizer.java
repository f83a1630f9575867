package com.mia.studio.setup;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * MIASetUpFinalizer appends the recent launcher files found in the generators directory
 * to the MIAGeneration.ini of the MIA resources plugin.
 * 
 * The installation directory is read from the system property mia.directory; the
 * plugins are searched in <installation directory>/common/plugins.
*/
public class MIASetUpFinalizer {
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Fixed Windows path; written to only when DEBUG is true.
	 */
	private static final File LOG_FILE = new File("c:\\Temp\\MIASetUpFinalizer.log");
	protected static boolean DEBUG = false;
	
	public static void main(String[] args){
		// True only for the value "true", in any case; an unset property leaves debugging off.
		DEBUG = Boolean.valueOf(System.getProperty("mia.debug"));
	
		writeLog("START "+Calendar.getInstance().getTime());
		
		String mia_destination_dir = System.getProperty("mia.directory");
		writeLog("mia.directory "+mia_destination_dir);
		// Without mia.directory nothing is updated, but START and END are still logged and the
		// exit code is zero.
		if(mia_destination_dir != null && mia_destination_dir.length()>0){
			File miaDirectory = new File(mia_destination_dir );
			MIASetUpFinalizer setupFinalizer = new MIASetUpFinalizer();
			File miaPluginsDirectory  = new File(miaDirectory, "common\\plugins\\");
			writeLog("miaPluginsDirectory "+miaPluginsDirectory);
			
			/* Find the resource plugin file (includes version) */
	        File[] miaResourcesPluginFiles = miaPluginsDirectory.listFiles(new FilenameFilter() {
	            @Override
	            public boolean accept(File dir, String name) {
	                // Matches the unpacked resources plugin folder, whose name carries a version
	                // suffix, and skips the jar form.
	                if (name.startsWith("com.mia.studio.common.resources_") && !name.endsWith(".jar")) {
	                    return true;
	                } else {
	                    return false;
	                }
	            }
	        });
	        
	        // listFiles returns null when the plugins folder is missing; with several matches only
	        // the first listed is used, and listing order is unspecified.
	        if(miaResourcesPluginFiles != null && miaResourcesPluginFiles.length > 0){
	        	writeLog("miaResourcesPluginFile "+miaResourcesPluginFiles[0]);
	        	setupFinalizer.updateLauncherIni(miaDirectory, miaResourcesPluginFiles);
	        }
		}
		
		writeLog("END\n");
		System.exit(0);
	}
	
	/** update mia launcher configuration
	 * 
	 * @param miaDirectory
	 * @param miaResourcesPluginFiles
	 */
    private void updateLauncherIni(File miaDirectory, File[] miaResourcesPluginFiles) {
    	File launcherIni_file = new File ( miaResourcesPluginFiles[0], "resources\\MIAGeneration.ini");
    	// The Generators folder sits beside the installation directory; uml21 is preferred over
    	// uml.
    	File moduleFolder  = miaDirectory.getParentFile();
    	File launcherDir = new File(moduleFolder, "Generators\\uml21");
    	if(!launcherDir.exists()){
    		launcherDir = new File(moduleFolder, "Generators\\uml");
    	}
    	if(!launcherDir.exists()){
    		launcherDir = null;
    	}
    	if(launcherIni_file.exists() && launcherDir != null){
    		try {
    			/* update recent launcher elements in launcherIni_file */
    			writeRecentFiles(launcherDir, launcherIni_file);
    		} catch (Exception e) {
    			e.printStackTrace();
    			writeLog("EXCEPTION: "+e.getMessage());
    		}
    	}
    	
	}


	private void writeRecentFiles(File launcherDir, File launcherIni_file) {
		List<File> selectedLaunchers = new ArrayList<File>();
		String iniContent = "";
    	if(launcherDir != null){
    		selectedLaunchers = selectLatestLaunchers(launcherDir);
    		if(selectedLaunchers.size()>0){
    			// Produces a leading line break, then e.g.
    			// "mia.recent.visibleLauncherFiles=C:\G\a.lnc;C:\G\b.lnc;" with a trailing
    			// semicolon; with no launchers the content stays empty.
    			iniContent +=LINE_SEPARATOR+"mia.recent.visibleLauncherFiles=";
    			for(File launcherFile : selectedLaunchers){
    				iniContent += launcherFile.getAbsolutePath()+";";
    			}
    		}
    	}
		// Backslashes are doubled, so C:\G\a.lnc is written as C:\\G\\a.lnc.
		iniContent = iniContent.replace("\\", "\\\\");
		writeLog("Rewrite ini File "+launcherIni_file+" with "+iniContent);
		// Appends rather than replaces, so every run adds another entry line.
		writeFile(launcherIni_file,iniContent);
	}
	
	/** write a log of setup finalizer actions */
	public static void writeLog(String logNote){
		if(DEBUG){
			writeFile(LOG_FILE, logNote);
		}
	}
	
	/** appends a note in a file */
	public static void writeFile(File file, String fileContent){
		// Rewrites the whole file as old content, a line separator, then the new text, using the
		// platform default charset both ways.
		try {
			String old_content = "";
			if(file.exists()){
				FileInputStream logFile_fis = new FileInputStream(file);
				byte[] b = new byte[(int) file.length()];
				logFile_fis.read(b);
				logFile_fis.close();
				old_content = new String(b);
				old_content += LINE_SEPARATOR;
			} else {
				File fileParent = file.getParentFile();
				if(fileParent != null && !fileParent.exists()){
					fileParent.mkdirs();
				}
			}
			String log_content = old_content+fileContent;
			OutputStream os = new FileOutputStream(file);
			os.write(log_content.getBytes());
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failure on the log file itself is not logged again, which would recurse back into
			// writeFile; the reference comparison matches only LOG_FILE.
			if(file != LOG_FILE){
				writeLog("EXCEPTION: "+e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(file != LOG_FILE){
				writeLog("EXCEPTION: "+e.getMessage());
			}
		}
	}
	
    /**
     * For each product directory, selects the launcher files of the highest version
     * (see parseVersionCode); launcher files without a parsable version are always kept.
     */
    private List<File> selectLatestLaunchers(File directory){
    	List<File> allLauncherFiles = findLauncherFiles(directory);
    	Map<File,LauncherVersion> selectedLaunchers = new Hashtable<File,LauncherVersion>(); // <directory, version>
    	List<File> result = new ArrayList<File>();
    	
    	for(File launcherFile : allLauncherFiles ){
    		File launcherDirectory     = launcherFile.getParentFile();
    		// Launchers inside a "projects" subfolder count toward the folder above it.
    		if(launcherDirectory.getName().equals("projects")){
    			launcherDirectory = launcherDirectory.getParentFile();
    		}
    		// Versions are compared per product base, the parent of the versioned folder; e.g.
    		// ".../Gen/Gen v1.2.3/x.lnc" is grouped under Gen.
    		File productBaseDirectory = launcherDirectory.getParentFile();
    		Integer versionCode = parseVersionCode(launcherDirectory, productBaseDirectory);
    		if(versionCode != null){
    			/* does the selected list contain a different version? */
    			LauncherVersion selectedLatestVersion = selectedLaunchers.get(productBaseDirectory);
    			// A higher version replaces the whole selection for that base, an equal one joins
    			// it, a lower one is dropped.
    			if(selectedLatestVersion == null || selectedLatestVersion.versionCode.intValue() < versionCode.intValue()){
    				/* select this one */
    				selectedLaunchers.put(productBaseDirectory, new LauncherVersion(versionCode, launcherFile));
    			} else if(selectedLatestVersion.versionCode.equals(versionCode)) {
    				selectedLatestVersion.addFile(launcherFile);
    			}
    		} else {
    			// Unversioned files are added during the loop, so they precede all selected
    			// versioned files in the result.
    			result.add(launcherFile);
    		}
    	}
    	Collection<LauncherVersion> selectedLaunchersCollection = selectedLaunchers.values();
    	for(LauncherVersion launcherVersion : selectedLaunchersCollection){
    		result.addAll(launcherVersion.files);
    	}
    	
    	return result;
    }
    
    private final class LauncherVersion{
    	Integer versionCode;
    	List<File> files;
    	LauncherVersion(Integer versionCode, File launcherFile){
    		this.versionCode = versionCode;
    		this.files = new ArrayList<File>();
    		this.files.add(launcherFile);
    	}
    	
    	void addFile(File launcherFile){
    		this.files.add(launcherFile);
    	}
    	
    	@Override
    	public String toString(){
    		String to_string = super.toString();
    		if(versionCode!=null){
    			to_string = versionCode.toString();
    			for(File file : files){
    				to_string+= " "+file.getParentFile().getName()+"\\"+file.getName();
    			}
    		}
    		return to_string;
    	}
    }
    
    
    /** Find recursively all .lnc files in the directory passed as parameter */
    private List<File> findLauncherFiles(File directory){
    	File[] thisDirectoryFiles = directory.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".lnc");
			}
		});
    	List<File> allFiles = new ArrayList<File>();
    	// listFiles gives null for a directory that cannot be listed; it adds no launcher then.
    	if(thisDirectoryFiles != null){
    		allFiles.addAll(Arrays.asList(thisDirectoryFiles));
    	}
    	File[] subDirectories = directory.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
    	
    	if(subDirectories != null){
    		for(int i=0;i<subDirectories.length;i++){
    			allFiles.addAll(findLauncherFiles(subDirectories[i]));
    		}
    		return allFiles;
    	} else {
    		return allFiles;
    	}
    }
    
   
    
    /** 
     * parse the version code of the input parameter, from the part of its name following the
     * product base directory name. e.g. a suffix " v1.10.965" is parsed as 110965
     * (multiplication factors 100000 and 1000 to get comparable version codes) 
     */
    private Integer parseVersionCode(File versionInfoBase, File productBaseDirectory){
    	Integer versionCode = null;
    	if(versionInfoBase != null){
    		try{
    			final String BASEDIR_LABEL_VERSION_PREFIX = " v";
    			final int BASEDIR_LABEL_VERSION_PREFIX_LENGTH = BASEDIR_LABEL_VERSION_PREFIX.length();
    			final int VERSION_MAJOR_MULTIPLICATION_FACTOR = 100000;
    			final int VERSION_MINOR_MULTIPLICATION_FACTOR = 1000;
    			
    			// Worked case: folder "Gen v1.10.965" under base "Gen" leaves " v1.10.965"; major
    			// 1, minor 10, micro 965 give 100000 + 10000 + 965 = 110965. A two-part " v2.5" gives
    			// 205000.
    			String versionSuffix = versionInfoBase.getName().substring(productBaseDirectory.getName().length());

    			/* parse the vXX.XX.XXX format */
    			if(versionSuffix.startsWith(BASEDIR_LABEL_VERSION_PREFIX) || versionSuffix.startsWith(BASEDIR_LABEL_VERSION_PREFIX.toUpperCase())){

    				int minorFirstIndex = versionSuffix.indexOf(".",BASEDIR_LABEL_VERSION_PREFIX_LENGTH);
    				int microFirstIndex = versionSuffix.indexOf(".", minorFirstIndex+1);

    				Integer majorVersion = Integer.valueOf(versionSuffix.substring(BASEDIR_LABEL_VERSION_PREFIX_LENGTH, minorFirstIndex));
    				Integer minorVersion = Integer.valueOf(0);
    				Integer microVersion = Integer.valueOf(0);
    				if (microFirstIndex < 0) {
    					minorVersion = Integer.valueOf(versionSuffix.substring(minorFirstIndex+1, versionSuffix.length()));
    				} else {
    					minorVersion = Integer.valueOf(versionSuffix.substring(minorFirstIndex+1, microFirstIndex));
    					microVersion = Integer.valueOf(versionSuffix.substring(microFirstIndex+1, versionSuffix.length()));
    				}
    				
    				/* the param versionCode will be bigger for newer versions
    				 */
    				versionCode = VERSION_MAJOR_MULTIPLICATION_FACTOR*majorVersion.intValue() + VERSION_MINOR_MULTIPLICATION_FACTOR*minorVersion.intValue() + microVersion.intValue();
    			}
    		} catch (IndexOutOfBoundsException e){
    		} catch (NumberFormatException e){
    		}
    	}
    	// Null means no parsable version: a missing dot, a name shorter than the base or a
    	// non-numeric part raises an exception that is caught here.
    	return versionCode;
    }
    
	
}
