package com.mia.studio.setup;

import com.mia.common.io.Files;

import java.io.File;
import java.util.Calendar;

/**
 * Uninstaller entry point; it logs the start, the MIA directory and the end.
*/
public class MIAUninstaller extends MIASetUpFinalizer{
		
	public static void main(String[] args){
		// Same debug switch as the finalizer; DEBUG is the inherited static field, so both entry
		// points share it.
		DEBUG = Boolean.valueOf(System.getProperty("mia.debug"));
	
		writeLog("START "+Calendar.getInstance().getTime());
		
		String mia_destination_dir = System.getProperty("mia.directory");
		writeLog("mia.directory "+mia_destination_dir);
		
		writeLog("END\n");
		System.exit(0);
	}
	
	/** delete MagicDraw Resources - in case MIA was installed in MagicDraw */
	private void deleteMagicDrawResources(String mia_destination_dir) {
		File mdData = new File(mia_destination_dir, "data");
		File mdResourceManager = new File(mdData,"resourcemanager");
		File[] resources = mdResourceManager.listFiles();
		for(File resource : resources){
			// Only entries whose names start with "MDR_Plugin_Mia" are deleted from
			// data/resourcemanager under the given directory.
			if(resource.getName().startsWith("MDR_Plugin_Mia")){
				resource.delete();
			}
		}
		writeLog("deleteMagicDrawResources : ok");
	}
	
	/** delete MagicDraw Plugins - in case MIA was installed in MagicDraw */
	private void deleteMagicDrawPlugins(String mia_destination_dir) {
		File mdPlugins = new File(mia_destination_dir, "plugins");
		File[] plugins = mdPlugins.listFiles();
		for(File plugin : plugins){
			// Any plugin entry with the "com.mia" name prefix is passed to Files.deleteDirectory.
			if(plugin.getName().startsWith("com.mia")){
				Files.deleteDirectory(plugin);
			}
		}
		writeLog("deleteMagicDrawPlugins : ok");
	}
	
}
